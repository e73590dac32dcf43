package app.manifest

data class Available(
    val manifest: AndroidReleaseManifest,
    val shouldPromptAutomatically: Boolean,
    private val acceptedState: AcceptedManifestState,
) : ManifestStateSource {
    override val state: AcceptedManifestState get() = acceptedState
}
