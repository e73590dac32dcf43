/*
 * Top-level helpers for a torrent session's background jobs. One checks the piece size against a
 * budget share and posts a reconfigure. One runs quota ticks in a loop. Others bridge a Callable
 * to a coroutine continuation, measure directories and volumes, and open Android settings screens
 * for installing from unknown sources. The rest log a chosen source and close a session.
 */
package org.tordelor.torrent.libtorrent

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.cache2.AppContext
import app.cache2.StorageSpaceCalculator
import app.preparation.SourceIdentity
import install.SourceOpenResult
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.preparation.SourceResult
import app.preparation.TorrentSourceSelector
import app.torrent2.TorrentSession
import app.install.UpdateInstaller
import java.io.File
import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.launch

private suspend fun adjustBudget(adjuster: BudgetAdjuster, session: org.tordelor.torrent.libtorrent.TorrentSession) {
    val pieceBytes = session.getPieceBytes()
    // Reconfigures only when one piece needs more than the current share, e.g. share 4 and need 8
    // posts reconfigure("head share=4 need=8").
    if (pieceBytes > adjuster.currentShare) {
        val reason = "head share=${adjuster.currentShare} need=$pieceBytes"
        val target = adjuster.session
        val owner = target.owner
        // Posted to the target rather than called directly, so reconfigure runs on the target's
        // own queue.
        target.post { owner.reconfigure(reason) }
    }
}

private suspend fun runQuotaTicks(session: org.tordelor.torrent.libtorrent.TorrentSession) {
    try {
        do {
            // Cleared before each pass, so a request made during the tick sets it again and forces
            // one more loop.
            session.downloadRequested = false
            runCatching {
                val admission = session.admissionState
                // An admission state takes precedence; the budget is ticked only when there is
                // none.
                if (admission != null) {
                    admission.tick(session.controlStatus.value.numPeers, session.accepting)
                } else {
                    val budget = session.budget
                    if (budget != null) {
                        val accepting = session.accepting
                        val numPeers = session.controlStatus.value.numPeers
                        // Ticked under the budget's monitor, so it is not entered concurrently by
                        // other code that locks the same budget.
                        synchronized(budget) {
                            budget.tick(accepting, numPeers, null)
                        }
                    } else {
                        null
                    }
                }
            }.exceptionOrNull()?.let { failure ->
                session.recordEvent("Quota tick failed: $failure")
            }
        } while (session.downloadRequested && !session.controlGate.isFinished)
    } finally {
        session.closed4.set(false)
        // A request arrived after the last pass: start another round.
        if (session.downloadRequested && !session.controlGate.isFinished) session.launchQuotaTicks()
    }
}

/** Starts the quota tick loop on the session's scope unless one runs already (closed4 is set while it runs). */
internal fun org.tordelor.torrent.libtorrent.TorrentSession.launchQuotaTicks() {
    if (closed4.compareAndSet(false, true)) {
        val session = this
        scope.launch { runQuotaTicks(session) }
    }
}

private suspend fun runCallable(continuation: Continuation<Any?>, callable: Callable<*>) {
    try {
        // Any exception from the callable, not only checked ones, is passed to the continuation
        // instead of propagating.
        continuation.resume(callable.call())
    } catch (e: Throwable) {
        continuation.resumeWithException(e)
    }
}

private fun measureDirectory(context: AppContext, path: String): Long = context.calculator.measureDirectorySize(path)

private suspend fun ensureVolumeSize(dir: File, calculator: StorageSpaceCalculator): Long? {
    // Creates the directory first so the volume can be queried. Null is returned when no volume
    // info is available.
    dir.mkdirs()
    return with(calculator) { dir.volume() }?.totalBytes
}

private fun openUnknownSourcesSettings(updater: UpdateInstaller, context: Context): SourceOpenResult {
    val packageUri = Uri.parse("package:${context.packageName}")
    val activityContext = context is Activity
    val intents =
        arrayOf(
            SourceOpenResult.OPENED_UNKNOWN_APP_SOURCES to Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri),
            SourceOpenResult.OPENED_SECURITY_SETTINGS to Intent(Settings.ACTION_SECURITY_SETTINGS),
            SourceOpenResult.OPENED_APP_DETAILS to Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri),
        )
    // Tries the screens from most to least specific and returns the first one that starts; if none
    // starts, UNAVAILABLE is returned.
    for ((result, intent) in intents) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!activityContext) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            continue
        } catch (_: SecurityException) {
            continue
        }
        return result
    }
    return SourceOpenResult.UNAVAILABLE
}

private fun logSourceChosen(identity: SourceIdentity, chosen: String): SourceResult {
    Platform.current().log(
        LogLevel.Info,
        "SourceSelector",
        "Кандидат ${identity.sourceId} брошен: зритель выбрал $chosen",
        null,
    )
    return SourceIdentity(chosen)
}

private suspend fun clearSession(selector: TorrentSourceSelector, holder: TorrentSession?): Unit? {
    // Null means nothing was closed, and Unit means a session was closed, so callers can tell the
    // two apart.
    if (holder == null) return null
    selector.closeSession(holder)
    return Unit
}
