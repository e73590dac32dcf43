/*
 * The file of a torrent a stream session streams, by its index in the torrent.
 */
package stream

interface StreamFile {
    val index: Int
}
