package app.manifest

data class UpToDate(
    val reason: UpToDateReason,
    private val acceptedState: AcceptedManifestState,
) : ManifestStateSource {
    override val state: AcceptedManifestState get() = acceptedState
}
