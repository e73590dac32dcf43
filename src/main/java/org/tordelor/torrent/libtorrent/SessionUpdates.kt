/*
 * The steps LibTorrentSession hands out of its own body: startNativeSession (the one start of
 * the native session, run by ensureStarted in the session's scope: SessionStartTask's default
 * kind subscribes the session to its alerts, loads the saved state and starts libtorrent),
 * applyUpdate (one pass of update: the session is started if it is not, then asked for its
 * counters, which come back as a session_stats alert), runUpdateLoop (the loop refreshUpdateJob
 * keeps alive while a stream counts itself in activeRequests: one update a second) and
 * publishSessionStats (what the worker does with that alert: one log line of the swarm counters).
 */
package org.tordelor.torrent.libtorrent

import app.util.ThreadChecks
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import nb.LogLevel
import org.libtorrent4j.alerts.SessionStatsAlert
import org.tordelor.common.platform.Platform

/** Pause between two passes of the update loop. */
const val UPDATE_INTERVAL_MS = 1000L

fun startNativeSession(session: LibTorrentSession) {
    val task = SessionStartTask(session, 2)
    ThreadChecks.ensureBackgroundThread()
    task.invoke()
}

suspend fun applyUpdate(session: LibTorrentSession, request: UpdateRequest?) {
    session.ensureStarted()
    SessionStartTask(session, 0).invoke()
}

suspend fun runUpdateLoop(session: LibTorrentSession) {
    // refreshUpdateJob cancels the loop once no stream needs it; update(null) also skips a pass
    // that comes after the count fell to zero.
    while (currentCoroutineContext().isActive) {
        session.update(null)
        delay(UPDATE_INTERVAL_MS)
    }
}

fun LibTorrentSession.publishSessionStats(alert: SessionStatsAlert) {
    diskStats.record(alert)
    dhtCounters.record(alert)
    val stats = session.stats()
    Platform.current().log(
        LogLevel.Info,
        "LibTorrentSession",
        "Session stats: down=" + stats.downloadRate() + " up=" + stats.uploadRate() + " dhtNodes=" + stats.dhtNodes() +
            " total=" + stats.totalDownload() + "/" + stats.totalUpload() + " " + dhtStatus(),
        null,
    )
}
