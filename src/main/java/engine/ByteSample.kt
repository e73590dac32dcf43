/*
 * A sample of a torrent's downloaded bytes, taken at a System.nanoTime() instant; the stream
 * session keeps the last one and overwrites its own baseline copy (lastDownloadSample) with each
 * new sample to work out the download rate of the memory log line.
 */
package engine

interface ByteSample {
    var bytes: Long
    var nanos: Long
}
