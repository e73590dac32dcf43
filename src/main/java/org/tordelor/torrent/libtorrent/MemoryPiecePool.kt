/*
 * The piece pool of a memory-storage session, built by TorrentSession for StorageMode.Memory.
 * Tracks per-handle pending write bytes, failed writes and write budgets.
 */
package org.tordelor.torrent.libtorrent

class MemoryPiecePool(
    val owner: Any,
    val pieceLength: Int,
    val pool: Any?,
    val onStore: Any,
    val onRelease: Any,
    val clock: Any?,
    val callback: Any,
    val pressureHook: Any?,
    val evictionHook: Any?,
    val policy: Any?,
    val onEvict: Any,
    val diagnostics: Any?,
) {
    private val pending = java.util.concurrent.ConcurrentHashMap<Any, Long>()
    private val failed = java.util.concurrent.ConcurrentHashMap<Any, Long>()
    private val budgets = java.util.concurrent.ConcurrentHashMap<Any, Long>()

    fun pendingWriteBytes(handle: Any): Long = pending[handle] ?: 0L

    fun failedWrites(handle: Any): Long = failed[handle] ?: 0L

    /** Sets the write budget of [handle]; -1 removes it. */
    fun setWriteBudget(handle: Any, bytes: Long) {
        if (bytes < 0L) budgets.remove(handle) else budgets[handle] = bytes
    }
}
