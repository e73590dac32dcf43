/*
 * Closes or restores one torrent session. A seed-mode session finishes at once. Any other session
 * is either prepared for restore or closed. A plain close with no resume data waits for the
 * removal alert and publishes a fallback outcome when removal is not confirmed. When resume data
 * is given, the session goes to a restore job whose completion is reported back to the resume
 * data.
 */
package org.tordelor.torrent.libtorrent

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal suspend fun ResumeTorrentCoroutine(
    session: TorrentSession,
    deleteFiles: Boolean,
    deleteData: Boolean,
    isRestore: Boolean,
    resumeData: ResumeData?,
    done: Ref.BooleanRef,
) {
    if (session.seedMode) {
        // Сидирование закрывается своим путём, результат сразу отдаётся ожидающим.
        session.ioScope.complete(session.closeAndSave(deleteFiles, deleteData))
        return
    }
    val removed = if (isRestore) {
        session.prepareTorrent()
    } else {
        // The last argument is true when a restore will follow or when work is still pending on
        // the session.
        session.closeSession(deleteFiles, deleteData, resumeData != null || session.state.pending.isNotEmpty())
    }
    if (!isRestore && resumeData == null && session.isRegistered) {
        session.removedCleanly = removed
        val alertSeen = session.awaitRemovalAlert()
        val verified = removed && session.dataCheck.verifyRemoved()
        // Итог публикуется здесь, только если удаление не подтвердилось обоими путями.
        if (!alertSeen || !verified) {
            // A failed verification wins outright. nativeRemove is tried only when verification
            // passed but no removal alert was seen.
            val outcome = when {
                !verified -> CloseOutcome.Failed
                session.nativeRemove() -> CloseOutcome.NativeRemoved
                else -> CloseOutcome.Failed
            }
            session.ioScope.complete(outcome)
        }
    }
    if (!isRestore && resumeData == null) {
        session.scope.launch { session.finishClose() }
    }
    if (resumeData != null) {
        session.scope.launch { session.restore(resumeData, removed) }
            .invokeOnCompletion { resumeData.onRestoreFinished(session) }
        // Set right after the restore job is launched, not when it finishes.
        done.element = true
    }
}
