/*
 * The state of a stream session, given at construction and kept in TorrentSession.state; the
 * session asks it whether it is closed, and signals it when new pieces are flushed so that
 * waiters look again. The session swaps it whole with copy(...) on each change (storage lost,
 * playback acquired, punch advance finished, growth brake released); the copies share one lock
 * and condition, so a waiter parked on an older copy still wakes.
 */
package policy

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import session.SessionStatus

data class PlaybackState(
    val status: SessionStatus = SessionStatus.Active,
    val storageError: StorageError? = null,
    val acquiringPlayback: Boolean = false,
    val punchAdvancing: Boolean = false,
    val punchDetail: String? = null,
    val growthBrakeOff: Boolean = false,
    // Pieces whose work is still outstanding; closing the session keeps its data while any remain.
    val pending: Set<Int> = emptySet(),
    val lock: ReentrantLock = ReentrantLock(),
    val changed: Condition = lock.newCondition(),
) {
    fun isClosed(): Boolean = status == SessionStatus.Dead

    fun signal() {
        lock.withLock { changed.signalAll() }
    }
}
