/*
 * Holds a successful check result: the availability decision and the mirror URL that served it.
 */
package app.update

import app.content.ComposeUtils
import app.manifest.Available
import app.manifest.UpdateAvailability

internal data class EvaluatedUpdate(
    val availability: UpdateAvailability,
    val sourceUrl: String,
) : InstallResult {
    override fun isFinished(): Boolean = with(ComposeUtils) { isExpired() }

    override fun toStatus(): Available? = with(ComposeUtils) { getPlayableState() }

    override fun toString(): String = "Evaluated(availability=$availability, sourceUrl=$sourceUrl)"
}
