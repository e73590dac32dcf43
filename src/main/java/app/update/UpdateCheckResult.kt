/*
 * What UpdateChecker.checkForUpdate returns: EvaluatedUpdate (a manifest was read and judged),
 * FailedUpdate (no mirror answered), RejectedUpdate (every manifest read was refused, with the
 * reason) or SkippedUpdate (the last check was under a day ago).
 */
package app.update

import app.manifest.RejectionReason

sealed interface UpdateCheckResult

data object SkippedUpdate : UpdateCheckResult

data class RejectedUpdate(val reason: RejectionReason) : UpdateCheckResult
