/*
 * Holds a successful check result: the availability decision and the mirror URL that served it.
 */
package app.update

import app.manifest.UpdateAvailability

internal data class EvaluatedUpdate(
    val availability: UpdateAvailability,
    val sourceUrl: String,
) : UpdateCheckResult {
    override fun toString(): String = "Evaluated(availability=$availability, sourceUrl=$sourceUrl)"
}
