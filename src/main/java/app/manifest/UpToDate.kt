/*
 * Reports no update with a reason, exposing the accepted state through getState.
 */
package app.manifest

data class UpToDate(
    val reason: UpToDateReason,
    private val acceptedState: AcceptedManifestState,
) : UpdateAvailability {
    override fun getState(): AcceptedManifestState = acceptedState
}
