/*
 * What the player keeps in memory for a stream session; TorrentSession holds the last one it was
 * given (playerMemory) and puts its figures in the periodic memory log line: the bytes the
 * player has allocated, the bytes it holds in its buffers and, when it has one, its image cache.
 */
package session

interface PlayerMemory {
    val allocatedBytes: Long
    val heldBytes: Long
    val imageCacheBytes: Long?
}
