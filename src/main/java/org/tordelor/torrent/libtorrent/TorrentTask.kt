/*
 * One invokable type serves two deferred checks, and which constructor built it decides the kind.
 * Kind 0 recomputes a session's stop point and stores it in stateCache, returning Unit. Kind 1
 * checks the deadline and returns a Boolean saying whether the stream moved from the recorded
 * position.
 */
package org.tordelor.torrent.libtorrent

import kotlin.concurrent.withLock
import nb.LogLevel
import org.tordelor.common.platform.Platform

/**
 * Shared task type for two deferred checks: kind 0 computes a session's stop
 * point, kind 1 reports whether a stream's read position differs from
 * [position] or the stream is closed.
 */
internal class TorrentTask : () -> Any {
    private val kind: Int
    private val target: Any
    private val position: Long
    private val from: Long
    private val until: Long
    private val session: TorrentSession

    constructor(stream: TorrentInputStream, position: Long, from: Long, until: Long, session: TorrentSession) {
        kind = 1
        target = stream
        this.position = position
        this.from = from
        this.until = until
        this.session = session
    }

    constructor(session: TorrentSession, request: StreamWindow, position: Long, from: Long, until: Long) {
        kind = 0
        this.session = session
        target = request
        this.position = position
        this.from = from
        this.until = until
    }

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val request = target as StreamWindow
                // Nothing is computed while the control gate is closed or the session is
                // preparing, and in that case stateCache keeps its old value.
                if (!session.state.isClosed() && !session.isPreparing()) {
                    val r = runCatching {
                        session.planStop(
                            request,
                            position,
                            from,
                            until,
                            true
                        )
                    }

                    val error = r.exceptionOrNull()
                    if (error != null) {
                        val msg = "Stop point failed: $error infoHash=${session.infoHash}"
                        Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
                    }

                    // getOrNull is null on failure, so a failed computation clears stateCache
                    // after the warning instead of keeping the previous value.
                    session.stateCache = r.getOrNull()
                }
                return Unit
            }

            else -> {
                val stream = target as TorrentInputStream
                TorrentInputStream.checkDeadline(from, until, session)
                val cursor = stream.torrentHandle
                // A closed cursor always counts as moved. Otherwise the position is read under the
                // read gate's lock; for example, a task built with position 100 returns false
                // while the cursor is still at 100 and true once it reaches 164.
                return if (!cursor.isClosed()) {
                    val current = session.readGate.lock.withLock { session.readPosition }
                    current != position
                } else {
                    true
                }
            }
        }
    }
}
