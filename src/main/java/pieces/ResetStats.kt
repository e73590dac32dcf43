/*
 * Counts of the piece resets a stream session made; TorrentSession keeps one. onInvalidated bumps
 * the count and stamps the time (monotonic milliseconds) under the object's monitor.
 */
package pieces

class ResetStats {
    var count: Long = 0L
    var lastAt: Long = 0L
}
