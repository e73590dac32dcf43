/*
 * Holds an available release manifest and auto-prompt flag, exposing the accepted state through
 * getState.
 */
package app.manifest

data class Available(
    val manifest: AndroidReleaseManifest,
    val shouldPromptAutomatically: Boolean,
    private val acceptedState: AcceptedManifestState,
) : UpdateAvailability {
    override fun getState(): AcceptedManifestState = acceptedState
}
