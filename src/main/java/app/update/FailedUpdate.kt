/*
 * Holds a check result for the case where no mirror gave a usable manifest.
 */
package app.update

internal data class FailedUpdate(
    val error: FetchFailure,
) : UpdateCheckResult {
    override fun toString(): String = "Failed(error=$error)"
}
