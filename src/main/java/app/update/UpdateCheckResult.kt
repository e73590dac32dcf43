/*
 * What UpdateChecker.checkForUpdate returns: EvaluatedUpdate (a manifest was read and judged),
 * FailedUpdate (no mirror answered), RejectedUpdate (every manifest read was refused, with the
 * reason) or SkippedUpdate (the last check was under a day ago). toStatus and isFinished say
 * what UpdateInstaller does next: offer the Available manifest, or mark the app up to date.
 */
package app.update

import app.manifest.Available
import app.manifest.RejectionReason
import app.manifest.UpToDate

sealed interface UpdateCheckResult {
    /** The newer build to offer, when the check found one. */
    fun toStatus(): Available? = ((this as? EvaluatedUpdate)?.availability as? Available)

    /** The check answered that the installed version is the newest: nothing is pending. */
    fun isFinished(): Boolean = (this as? EvaluatedUpdate)?.availability is UpToDate
}

data object SkippedUpdate : UpdateCheckResult

data class RejectedUpdate(val reason: RejectionReason) : UpdateCheckResult
