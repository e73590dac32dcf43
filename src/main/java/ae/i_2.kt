/*
 * One sample the stream session keeps between status ticks: a counter value and the nanoTime it
 * was read at. TorrentSession stamps the payload-download total with the tick's time in it
 * (lastPayloadSample), and starts lastAlert with value -1 for "nothing seen yet".
 */
package ae

class i_2(@JvmField var a: Long, @JvmField val b: Long = 0L)
