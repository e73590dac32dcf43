/*
 * The piece deadlines a stream session keeps. TorrentSession holds one and, under its monitor,
 * looks up and removes the entry of a piece in entries.
 */
package deadlines

interface DeadlineMap {
    val entries: MutableMap<Int, Any>
}
