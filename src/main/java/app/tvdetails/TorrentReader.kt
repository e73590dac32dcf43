/*
 * Coordinates blocking reads of torrent pieces: readPiece waits for a piece through awaitPiece
 * under the gate's lock, reports every wait through the gate's callback and turns a failed wait
 * into an I/O exception. The object kept in state decides which methods can run. The no-argument
 * constructor stores a demand map, which snapshot and adjustReaders need. The ReleaseLatch
 * constructor stores the gate, which the reading methods need. Calling a method on the other form
 * throws ClassCastException. The generation counter works as the abort signal for waits.
 */
package app.tvdetails

import org.tordelor.torrent.libtorrent.Demand2
import org.tordelor.torrent.libtorrent.JobScope
import org.tordelor.torrent.libtorrent.Wait as PieceWaitEvent
import org.tordelor.torrent.libtorrent.ReleaseLatch
import org.tordelor.torrent.libtorrent.Snapshot
import org.tordelor.torrent.libtorrent.Wait
import org.tordelor.torrent.libtorrent.WaitOutcome
import app.torrent2.DownloadException
import app.torrent2.FailureKind
import app.torrent2.TorrentSession
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import kotlin.math.min

class TorrentReader {
    val state: Any
    /**
     * Change counter: a waiter passes in the value it read, and awaitPiece and isCurrent treat any
     * difference as a stale read.
     */
    var generation = 0L
    /**
     * Reader-side close flag, checked together with the gate's own closed flag.
     */
    var closed = false

    constructor() {
        state = LinkedHashMap<JobScope, Demand2>()
    }

    constructor(state: ReleaseLatch) {
        this.state = state
    }

    constructor(session: TorrentSession, generation: Long, closed: Boolean) {
        state = session
        this.generation = generation
        this.closed = closed
    }

    /**
     * Summarises the demand map under this object's monitor. The second value is true while the
     * reader is open or any demand is needed or has waiters. The third is true if any demand has
     * waiters, or is needed but not started. With an empty map these are !closed and false.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun snapshot(): Snapshot {
        val demands = (state as LinkedHashMap<JobScope, Demand2>).values
        return Snapshot(
            generation,
            !closed || demands.any { it.needed || it.waiters > 0 },
            demands.any { it.waiters > 0 || (it.needed && !it.started) },
            closed
        )
    }

    @Synchronized
    fun adjustReaders(token: JobScope, delta: Int) {
        // An unknown token is ignored and leaves generation unchanged.
        val demand = (state as LinkedHashMap<*, *>)[token] as Demand2? ?: return
        demand.waiters += delta
        // Every reader count change bumps generation, e.g. from 4 to 5, so a wait that started
        // with 4 no longer matches.
        generation += 1
    }

    /**
     * True only while neither the gate nor the reader is closed, the gate is not removed and
     * generation still equals the value the caller read.
     */
    fun isCurrent(expectedGeneration: Long): Boolean {
        val gate = state as ReleaseLatch
        val lock = gate.lock
        lock.lock()
        try {
            return !gate.finished && !gate.shutdown && !this.closed && generation == expectedGeneration
        } finally {
            lock.unlock()
        }
    }

    /**
     * Removal from the session does not count as closed here; only the gate's or the reader's
     * closed flag does.
     */
    fun isClosed(): Boolean {
        val gate = state as ReleaseLatch
        val lock = gate.lock
        lock.lock()
        try {
            return gate.finished || this.closed
        } finally {
            lock.unlock()
        }
    }

    /**
     * Ждёт кусок [piece] не дольше [deadlineNs] (`System.nanoTime`) и сообщает об ожидании;
     * если кусок так и не пришёл, бросает исключение по причине конца ожидания.
     */
    fun readPiece(piece: Int, expectedGeneration: Long, needsFileOrder: Boolean, waitedNs: Long, deadlineNs: Long) {
        // Earlier waiting done by the caller, passed on in microseconds.
        val waitedUs = waitedNs / 1000
        val gate = state as ReleaseLatch
        val isPieceReady = { p: Int -> gate.owner(p) as Boolean }
        val timeoutMs = gate.capacity
        val onWaitFinished = gate.rightHandle
        val activeWaits = gate.keys
        // A piece that is already present is reported only if earlier waiting happened, as an
        // arrival with zero elapsed time; otherwise nothing is reported.
        if (isPieceReady(piece)) {
            if (waitedNs > 0L) {
                onWaitFinished(PieceWaitEvent(piece, needsFileOrder, 0L, WaitOutcome.Arrived, waitedUs))
                return
            }
        } else {
            val startNs = System.nanoTime()
            val wait = Pair(piece, startNs)
            // Registered so the gate can see outstanding waits; the finally below removes it even
            // when awaitPiece throws.
            activeWaits.add(wait)
            val outcome = try {
                // The deadline is the earlier of the caller's deadline and the per-piece timeout
                // minus time already waited: timeoutMs 30000 with waitedNs of 10 s leaves 20 s
                // from startNs.
                this.awaitPiece(piece, expectedGeneration, min(deadlineNs, TimeUnit.MILLISECONDS.toNanos(timeoutMs) + startNs - waitedNs))
            } finally {
                activeWaits.remove(wait)
            }
            val elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            // Every wait is reported, whatever its outcome, before any exception is thrown.
            onWaitFinished(PieceWaitEvent(piece, needsFileOrder, elapsedMs, outcome, waitedUs))
            when (outcome) {
                WaitOutcome.Arrived -> Unit
                WaitOutcome.TimedOut -> {
                    // A timeout is classed as a silent swarm, and the message records whether
                    // needsFileOrder was set.
                    val ownCut = (if (needsFileOrder) "(срезан нами)" else "(нашего среза не помним)")
                    throw DownloadException(FailureKind.SwarmSilent, "торрент: кусок $piece не пришёл за $timeoutMs мс $ownCut")
                }
                WaitOutcome.Aborted -> {
                    throw InterruptedIOException("чтение прервано перемоткой")
                }
                WaitOutcome.Closed -> {
                    throw InterruptedIOException("торрент-сессия закрыта")
                }
                WaitOutcome.Removed -> {
                    // Removal maps to a plain IOException, while abort, close and interrupt map to
                    // InterruptedIOException.
                    throw IOException("торрент: раздача снята из сессии")
                }
                WaitOutcome.Interrupted -> {
                    throw InterruptedIOException("чтение торрента прервано")
                }
            }
        }
    }

    /**
     * Holds gate.lock so that gate.pieceArrived can release it during each timed wait.
     * pendingCount counts threads inside the loop and is decremented before the lock is released.
     */
    fun awaitPiece(piece: Int, expectedGeneration: Long, deadlineNs: Long): WaitOutcome {
        val gate = state as ReleaseLatch
        val lock = gate.lock
        val pendingCount = gate.pendingCount
        lock.lock()
        try {
            pendingCount.incrementAndGet()
            try {
                // Readiness is checked again after every wake-up, so a piece that is already
                // present returns Arrived before close, removal, generation or deadline are
                // checked.
                while (!(gate.owner(piece) as Boolean)) {
                    // The checks run in this order, so a close wins over removal, removal over
                    // abort, and abort over timeout.
                    if (gate.finished || this.closed) {
                        return WaitOutcome.Closed
                    }
                    if (gate.shutdown) {
                        return WaitOutcome.Removed
                    }
                    if (generation != expectedGeneration) {
                        return WaitOutcome.Aborted
                    }
                    val remaining = deadlineNs - System.nanoTime()
                    if (remaining <= 0L) {
                        return WaitOutcome.TimedOut
                    }
                    try {
                        gate.lockCondition.awaitNanos(remaining)
                    } catch (e1: InterruptedException) {
                        // Restores the interrupt flag that awaitNanos cleared, so callers still
                        // see it.
                        Thread.currentThread().interrupt()
                        return WaitOutcome.Interrupted
                    }
                }
                return WaitOutcome.Arrived
            } finally {
                pendingCount.decrementAndGet()
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * The demand map of the no-argument form under the names the stream handles use when they
     * register in it (SessionHandle.kt): entries by token, version for the change counter
     * (generation), and anyRegistered, which the no-argument form keeps in the closed field: it is
     * set once the first handle registered, and snapshot reports it as managed.
     */
    @Suppress("UNCHECKED_CAST")
    val entries: LinkedHashMap<JobScope, Demand2>
        get() = state as LinkedHashMap<JobScope, Demand2>

    var version: Long
        get() = generation
        set(value) {
            generation = value
        }

    var anyRegistered: Boolean
        get() = closed
        set(value) {
            closed = value
        }
}
