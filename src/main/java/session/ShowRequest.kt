/*
 * A player's request to show another file of the same torrent from memory: the file index and
 * the owner asking. PieceListener.onShowRequest receives it; TorrentSession refuses it with a
 * reason or starts a MemoryShow for that file.
 */
package session

data class ShowRequest(
    val fileIndex: Int,
    val owner: String,
)
