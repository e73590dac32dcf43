/*
 * Holds a check result for the case where no mirror gave a usable manifest.
 */
package app.update

import app.content.ComposeUtils
import app.manifest.Available

internal data class FailedUpdate(
    val error: FetchFailure,
) : InstallResult {
    override fun isFinished(): Boolean = with(ComposeUtils) { isExpired() }

    override fun toStatus(): Available? = with(ComposeUtils) { getPlayableState() }

    override fun toString(): String = "Failed(error=$error)"
}
