/*
 * The punch advance granted to a torrent session: pieces and bytes it may run ahead, and whether the
 * advance was revoked. TorrentSession sets AdvanceWindow(0, 0L, true) when it revokes the advance.
 */
package app.cache3

data class AdvanceWindow(
    val pieces: Int,
    val bytes: Long,
    val revoked: Boolean,
)
