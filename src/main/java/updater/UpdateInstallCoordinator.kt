/*
 * Takes the package installer's answers for the update session (delivered by
 * org.tordelor.update.UpdateInstallResultReceiver) and settles the session in UpdateSessionManager:
 * success and failure finish it; "pending user action" keeps it and offers the confirmation
 * intent, which observeUpdateInstalls shows from the started activity. A confirmation that cannot
 * be shown ends the session as CONFIRM_LAUNCH_FAILED.
 */
package updater

import android.content.Intent
import android.content.pm.PackageInstaller
import app.update.FailureReason
import app.update.InstallFailure
import app.update.InstallSucceeded
import app.update.PendingInstallConfirmation
import app.update.UpdateSessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UpdateInstallCoordinator internal constructor(
    private val sessions: UpdateSessionManager,
) {
    private val _confirmations = MutableStateFlow<PendingInstallConfirmation?>(null)

    /** The confirmation the user still has to see, or null. */
    val confirmations: StateFlow<PendingInstallConfirmation?> = _confirmations.asStateFlow()

    fun onInstallStatus(sessionId: Int, status: Int, message: String?, confirmIntent: Intent?) {
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION ->
                if (confirmIntent != null) {
                    _confirmations.value = PendingInstallConfirmation(sessionId, confirmIntent)
                } else {
                    // Nothing to show: the session can't go on, so it is abandoned.
                    sessions.finishSession(sessionId, InstallFailure(FailureReason.CONFIRM_LAUNCH_FAILED, status, message), true)
                }
            PackageInstaller.STATUS_SUCCESS -> finish(sessionId, InstallSucceeded)
            PackageInstaller.STATUS_FAILURE_ABORTED ->
                finish(sessionId, InstallFailure(FailureReason.USER_ABORTED, status, message))
            else -> finish(sessionId, InstallFailure(FailureReason.INSTALL_FAILED, status, message))
        }
    }

    /** The confirmation screen for [sessionId] was started; the installer answers again later. */
    fun confirmationShown(sessionId: Int) {
        _confirmations.compareAndSet(_confirmations.value?.takeIf { it.sessionId == sessionId }, null)
    }

    fun confirmationFailed(sessionId: Int, error: RuntimeException) {
        confirmationShown(sessionId)
        sessions.reportLaunchFailure(sessionId, error)
    }

    private fun finish(sessionId: Int, result: app.update.SessionResult) {
        confirmationShown(sessionId)
        sessions.finishSession(sessionId, result, false)
    }
}
