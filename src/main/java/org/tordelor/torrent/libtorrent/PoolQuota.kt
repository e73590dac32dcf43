/*
 * Memory pool quota a TorrentSession may be constructed with: its bucket, the bytes of the pool
 * kept in reserve, and the pool's free bytes. TorrentSession.openStorage asks its gate for a quota
 * step when the bridge quota gives none; the room is the free bytes above the reserve.
 */
package org.tordelor.torrent.libtorrent

class PoolQuota(
    val bucket: String,
    private val reserve: Long,
    private val free: () -> Long,
) {
    val gate: QuotaGate = QuotaGate()

    fun limitBytes(): Long = reserve

    fun freeBytes(): Long = free()
}
