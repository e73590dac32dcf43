/*
 * Tracks transfers by id, keeps at most one current, and ties each to an optional TransferSession.
 * open replaces the current transfer and tries to claim its session for a fresh recipient.
 * canAccept and accept then check that the transfer is still current, matches the caller's
 * generation and has time left. Removing an entry cancels its session, and the map keeps the entry
 * until that session's completion finishes.
 */
package app.download

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class TransferRegistry {
    private val lock = Any()
    private var counter = 0L
    private var currentId: String? = null
    private val entries = ConcurrentHashMap<String, SessionEntry>()

    fun open(session: TransferSession?, generation: Long): DownloadTransfer = synchronized(lock) {
        val previousId = currentId
        // Opening always retires the previous current transfer first, which cancels its session.
        previousId?.let { id -> entries[id]?.let(::removeEntry) }

        // The counter gives each recipient a distinct increasing number, so the second open gets
        // 2.
        val recipient = DownloadRecipient(UUID.randomUUID().toString(), ++counter)
        val transfer = DownloadTransfer(session?.sessionId ?: UUID.randomUUID().toString(), session?.key, recipient)
        if (session != null) {
            val claimed = synchronized(session.lock) {
                if (session.state.value != TransferState.Pending || session.activeKey != null || session.cancelled)
                    false
                else {
                    session.activeKey = recipient
                    true
                }
            }
            // A session that is already claimed, finished or cancelled cannot serve this transfer,
            // so it is rejected, yet the transfer is still registered.
            if (!claimed) session.reject()
        }

        val entry = SessionEntry(transfer, generation, session)
        entries[transfer.id] = entry
        currentId = transfer.id
        session?.completion?.invokeOnCompletion {
            synchronized(lock) {
                // Entries that removeEntry left in place because their session was still running
                // are dropped here once that session completes.
                if (entry.removed) entries.remove(transfer.id, entry)
            }
        }
        transfer
    }

    fun canAccept(generation: Long, transfer: DownloadTransfer): Boolean = synchronized(lock) {
        val entry = entries[transfer.id] ?: return false
        currentId == transfer.id &&
            entry.transfer == transfer &&
            entry.generation == generation &&
            !entry.accepted &&
            !entry.removed &&
            entry.session?.let { session -> session.state.value == TransferState.Pending && session.remainingMillis() > 0L } ?: true
    }

    fun accept(generation: Long, transfer: DownloadTransfer): Boolean = synchronized(lock) {
        if (!canAccept(generation, transfer)) return@synchronized false
        val entry = checkNotNull(entries[transfer.id])
        // Transfers without a session accept immediately, and otherwise the session's own checks
        // decide.
        val accepted = entry.session?.tryAccept(checkNotNull(transfer.key), transfer.recipient) ?: true
        if (accepted) entry.accepted = true
        accepted
    }

    fun sessionFor(transfer: DownloadTransfer): TransferSession? = synchronized(lock) {
        entries[transfer.id]?.takeIf { it.transfer == transfer }?.session
    }

    fun release(transfer: DownloadTransfer): Unit = synchronized(lock) {
        entries[transfer.id]?.takeIf { it.transfer == transfer }?.let(::removeEntry)
    }

    fun releaseById(id: String?): Unit = synchronized(lock) {
        // Accepted entries are kept, so releasing by id never cancels an accepted transfer.
        id?.let { entries[it]?.takeIf { entry -> !entry.accepted }?.let(::removeEntry) }
    }

    fun clear(): Unit = synchronized(lock) {
        entries.values.toList().forEach(::removeEntry)
    }

    suspend fun collectCompletions() {
        // Snapshots the completions under the lock and awaits them outside it, so completion
        // handlers that need the lock can still run.
        synchronized(lock) { entries.values.mapNotNull { it.session?.completion } }.forEach { it.await() }
    }

    private fun removeEntry(entry: SessionEntry) {
        entry.removed = true
        entry.session?.cancel()
        // Removes only this exact entry, because a session opened twice reuses its sessionId as
        // the transfer id.
        if (entry.session == null || entry.session.completion.isCompleted) entries.remove(entry.transfer.id, entry)
        if (currentId == entry.transfer.id) currentId = null
    }
}
