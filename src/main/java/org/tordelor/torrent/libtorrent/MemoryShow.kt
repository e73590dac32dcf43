/*
 * A file of the same torrent shown from memory on a player's ShowRequest: file, owner, its pieces,
 * target layout, hooks and tail pieces. TorrentSession keeps the active one and withdraws it when
 * replaced.
 */
package org.tordelor.torrent.libtorrent

class MemoryShow(
    val fileIndex: Int,
    val owner: Any?,
    val range: Any?,
    val target: Any?,
    val hooks: Any?,
    val tail: List<Any?>,
) {
    @Volatile var withdrawnReason: String? = null
        private set

    fun withdraw(reason: String, pieces: Any?) {
        withdrawnReason = reason
    }

    /** Withdrawn once withdraw has run, active until then. */
    fun state(): ShowState = if (withdrawnReason != null) ShowState.Withdrawn else ShowState.Active
}
