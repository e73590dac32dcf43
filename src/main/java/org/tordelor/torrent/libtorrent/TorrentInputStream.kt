/*
 * Serves byte reads from a torrent by file offset and blocks each read until the piece is
 * available or a deadline expires. readInto optionally records a telemetry token, then calls
 * readBlock. readBlock may first wait on a gate job until the session byte counter reaches the
 * clock limit. It then moves download focus to the piece, holds a claim on it while waiting, and
 * reads at most to the end of that piece. sync and close share syncLock and pendingReads with
 * readBlock: both wake waiters on the readiness condition and cancel open gates, with sync bumping
 * the handle generation and close marking the handle closed.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import app.cache3.pieceLength
import pieces.PieceWindow
import java.io.Closeable
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import kotlin.concurrent.withLock
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import app.tvdetails.TorrentReader
import app.torrent2.DownloadException
import app.torrent2.FailureKind
import app.torrent2.PieceChannel
import tracing.Tracing

internal class TorrentInputStream(
    val session: TorrentSession,
    val torrentHandle: TorrentReader,
    /**
     * Если задан и счётчик байтов сессии ещё не догнал порог часов, чтение сначала ждёт в корутине,
     * которую [sync] и [close] могут отменить.
     */
    val readGate: JobScope?,
    /**
     * Callback закрытия: получает ЭТОТ стрим.
     */
    val onClose: (TorrentInputStream) -> Unit,
) : PieceChannel {
    /**
     * Guards pendingReads. It also makes the closed check and gate registration in readBlock
     * atomic against close, so a close either is seen before the gate is created or cancels that
     * gate.
     */
    val syncLock = Any()
    /**
     * Gate jobs of reads currently waiting on the byte counter; insertion-ordered, removed by the
     * reader itself in its finally block.
     */
    val pendingReads = LinkedHashSet<CompletableJob>()

    /**
     * Bumps the generation and wakes every waiter on state.changed under the readiness lock, then
     * cancels open gates so gated reads end with InterruptedIOException.
     */
    override fun sync() {
        synchronized(syncLock) {
            val state = torrentHandle.state as ReleaseLatch
            state.lock.withLock {
                // Reads that captured the earlier generation in readBlock now compare against a
                // newer value in their isCurrent checks.
                torrentHandle.generation += 1L
                state.lockCondition.signalAll()
            }
            for (job in pendingReads) job.cancel(null)
        }
    }

    /**
     * Without a block listener this is a plain readBlock. Otherwise the read is registered in
     * inFlight under a fresh token for its whole duration, and the finally block removes it
     * whether the read succeeds or throws.
     */
    override fun readInto(offset: Long, buffer: ByteArray): Int {
        val reporter = session.blockListener ?: return readBlock(offset, buffer)
        // Индекс читаемого piece для блочной телеметрии; null — смещение за пределами раздачи.
        val fileSize = session.createdAt
        // Offsets outside 0 until session.createdAt, e.g. -1 or exactly createdAt, give null, so
        // the token is issued but never stored.
        val capturedOffset = offset.takeIf { it in 0 until fileSize }
        val target = capturedOffset?.let { session.pieceLayout.pieceIndexAt(it) }
        val tokens = reporter.inFlight
        val token = reporter.tokenSeq.incrementAndGet()
        if (target != null) {
            tokens[token] = target
        }
        // Точка трассировки "torrent.readRequest": активный трассировщик в этой сборке не поддерживается.
        if (Tracing.current.get() != null) throw ClassCastException()
        return try { readBlock(offset, buffer) } finally {
            tokens.remove(token)
            // Точка трассировки "torrent.readResult".
            if (Tracing.current.get() != null) throw ClassCastException()
        }
    }

    /**
     * Returns -1 at or past session.createdAt, otherwise the number of bytes copied. It throws
     * InterruptedIOException on close, seek or cancellation, DownloadException once the deadline
     * passes, and IOException on a non-positive read.
     */
    fun readBlock(offset: Long, buffer: ByteArray): Int {
        session.checkHealth()
        if (torrentHandle.isClosed()) throw InterruptedIOException("торрент-сессия закрыта")
        if (offset >= session.createdAt) return -1

        val startNanos = System.nanoTime()
        // Absolute deadline in nanoTime units, e.g. readTimeoutMs 30000 puts it 30_000_000_000 ns
        // after startNanos; every later wait counts against it.
        val deadline = session.config.readTimeoutMs * 1_000_000L + startNanos
        // Captured once and compared later under stateLock, so a seek that happens during this
        // read skips refocusing or aborts the claim step.
        val seekEpoch = session.seekEpoch
        val pieceIndex = session.pieceLayout.pieceIndexAt(offset)
        // Sampled before any waiting and handed to awaitPiece unchanged.
        val alreadyAvailable = (torrentHandle.state as ReleaseLatch).owner(pieceIndex) as Boolean

        val gate: CompletableJob?
        val generation: Long
        synchronized(syncLock) {
            if (torrentHandle.isClosed()) throw InterruptedIOException("торрент-сессия закрыта")
            // A gate is created only when readGate is set and the byte counter is still below the
            // clock limit. It is a child of the session scope's Job, so cancelling that scope also
            // ends the wait.
            gate = if (readGate != null && !session.demandStarted(readGate)) {
                Job(session.scope.coroutineContext[Job]).also { pendingReads.add(it) }
            } else {
                null
            }
            val state = torrentHandle.state as ReleaseLatch
            // Read under the same lock that sync uses to bump it, so the value is never torn
            // against a concurrent sync.
            generation = state.lock.withLock { torrentHandle.generation }
        }

        if (gate != null) {
            try {
                // Ждём, пока счётчик байтов не догонит порог часов.
                runBlocking(gate) {
                    session.demandVersion.first { session.demandStarted(readGate) }
                }
            } catch (cancel: CancellationException) {
                throw InterruptedIOException("чтение торрента отменено").apply { initCause(cancel) }
            } catch (interrupted: InterruptedException) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt()
                throw InterruptedIOException("чтение торрента прервано").apply { initCause(interrupted) }
            } finally {
                // Unregisters the gate before completing it, so a later sync or close never
                // cancels a finished job.
                synchronized(syncLock) { pendingReads.remove(gate) }
                gate.complete()
            }
        }

        // Gate wait time counts toward the deadline.
        checkDeadline(deadline, offset, session)

        var pending: PendingRead? = null
        try {
            // windowEnd = offset + min(65536, createdAt - offset); e.g. createdAt 100_000 and
            // offset 90_000 give 100_000.
            val windowEnd = minOf(TORRENT_READ_WINDOW_BYTES, session.createdAt - offset) + offset
            session.readWindow = PieceWindow(pieceIndex, session.pieceLayout.pieceIndexAt(windowEnd - 1))
            session.pinnedStart = offset
            session.readHistory.record(offset, System.nanoTime() / 1_000_000, pieceIndex in session.evictedPieces)

            // Start time only for a timed wait, i.e. when a reporter exists and the piece bit is
            // not yet set.
            val waitStart: Long? =
                if (session.waitReporter != null && !session.pieceBitfield.havePiece(pieceIndex)) System.nanoTime() else null

            // Переводим фокус на читаемый piece; если его ещё нет, регистрируем ожидающее чтение.
            val waitNanos: Long
            // Refocusing happens only for a missing piece that is not already the focus, unless
            // forceRefocus is set. If prioritizeFrom returns -1, a PendingRead is queued in
            // waitingReads, and the outer finally removes it.
            if ((pieceIndex != session.focusPiece || session.forceRefocus) && !session.pieceBitfield.havePiece(pieceIndex)) {
                val pinStart = System.nanoTime()
                session.stateLock.withLock {
                    if (seekEpoch == session.seekEpoch && torrentHandle.isCurrent(generation)) {
                        checkDeadline(deadline, offset, session)
                        session.focusPiece = pieceIndex
                        if (session.prioritizeFrom(offset) == -1) {
                            val waiting = PendingRead(offset, torrentHandle, generation, seekEpoch, deadline)
                            session.waitingReads.add(waiting)
                            pending = waiting
                        }
                    }
                }
                // Time spent taking stateLock and refocusing, passed to awaitPiece; 0 when refocus
                // was skipped.
                waitNanos = System.nanoTime() - pinStart
            } else {
                waitNanos = 0L
            }

            val storage = session.storage
            val claims = session.claims
            if (storage != null && claims != null) {
                // The claim is taken under stateLock only after confirming no seek or sync
                // intervened, so a stale read never claims storage.
                val release = session.stateLock.withLock {
                    if (!torrentHandle.isCurrent(generation) || seekEpoch != session.seekEpoch) {
                        throw InterruptedIOException("чтение прервано перемоткой")
                    }
                    val claim = claims.acquire(storage, PieceRange(pieceIndex, pieceIndex), AccessMode.Read)
                    val closer = Closeable { claims.release(claim) }
                    // Prefetches up to three following pieces, clamped to the last piece:
                    // pieceIndex 10 with last piece 11 gives span 11..11; when pieceIndex is the
                    // last piece, null is passed.
                    val lastPrefetch = minOf(session.pieceLayout.lastPieceIndex().toLong(), pieceIndex + 3L).toInt()
                    claims.prefetch(storage, if (lastPrefetch > pieceIndex) PieceRange(pieceIndex + 1, lastPrefetch) else null)
                    closer
                }
                // use releases the claim after awaitPiece, whether it returns or throws.
                release.use {
                    try {
                        torrentHandle.readPiece(pieceIndex, generation, alreadyAvailable, waitNanos, deadline)
                    } catch (e: IOException) {
                        // If checkHealth throws, its exception replaces e, so a session-level
                        // failure takes precedence over the wait error.
                        session.checkHealth()
                        throw e
                    }
                }
            } else {
                torrentHandle.readPiece(pieceIndex, generation, alreadyAvailable, waitNanos, deadline)
            }

            checkDeadline(deadline, offset, session)

            val waitMs: Long? = waitStart?.let { (System.nanoTime() - it) / 1_000_000 }
            val readStart = System.nanoTime()
            val slot = session.readSlots.tryAcquireSlot(readStart)
            try {
                // Runs again after the piece is ready, this time regardless of the bitfield, so
                // focus follows the reader even when the first refocus was skipped.
                if (pieceIndex != session.focusPiece || session.forceRefocus) {
                    session.stateLock.withLock {
                        if (seekEpoch == session.seekEpoch && torrentHandle.isCurrent(generation)) {
                            checkDeadline(deadline, offset, session)
                            session.focusPiece = pieceIndex
                            session.prioritizeFrom(offset)
                        }
                    }
                }
            } catch (e: Throwable) {
                // A negative slot means none was taken; otherwise the slot's start time is cleared
                // because reader.read will not run for it.
                if (slot >= 0) {
                    session.readSlots.inFlightSlots.set(slot, 0L)
                }
                throw e
            }

            val layout = session.pieceLayout
            // Bytes to the end of the piece holding offset, capped at totalSize and 65536. With
            // pieceLength 262144, offset 300000 gives 224288, capped to 65536; offset 520000 gives
            // 4288.
            val length = minOf(
                minOf(layout.pieceStart(layout.pieceIndexAt(offset)) + layout.pieceLength, layout.fileLengthBytes) - offset,
                TORRENT_READ_WINDOW_BYTES,
            ).toInt()
            val reporter = session.waitReporter
            val onWaited: ReadContext? =
                if (reporter != null && !reporter.closed) ReadContext(reporter, waitMs) else null
            // The callback handed to the reader enforces the deadline and reports whether this
            // read's generation is no longer current (the reader then aborts it).
            val count = session.fileReader.read(offset, buffer, length, readStart, slot, onWaited) {
                checkDeadline(deadline, offset, session)
                !torrentHandle.isCurrent(generation)
            }
            // End of data was already handled by the -1 return, so zero or fewer bytes here is
            // treated as an error.
            if (count <= 0) {
                throw IOException("торрент: короткое чтение на позиции $offset")
            }
            return count
        } finally {
            val waiting = pending
            if (waiting != null) {
                session.waitingReads.remove(waiting)
            }
        }
    }

    /**
     * Like sync but marks the handle closed; onClose runs after syncLock is released.
     */
    override fun close() {
        synchronized(syncLock) {
            val state = torrentHandle.state as ReleaseLatch
            state.lock.withLock {
                torrentHandle.closed = true
                state.lockCondition.signalAll()
            }
            for (job in pendingReads) job.cancel(null)
        }
        onClose(this)
    }

    companion object {
        // Верхняя граница одного чтения и окна чтения, байт.
        private const val TORRENT_READ_WINDOW_BYTES = 65536L

        /**
         * Бросает [DownloadException] с [FailureKind.SwarmSilent], если срок попытки чтения уже истёк.
         */
        @JvmStatic
        fun checkDeadline(deadline: Long, offset: Long, session: TorrentSession) {
            if (System.nanoTime() >= deadline) {
                throw DownloadException(
                    FailureKind.SwarmSilent,
                    "торрент: срок попытки чтения $offset истёк за ${session.config.readTimeoutMs} мс",
                )
            }
        }
    }
}
