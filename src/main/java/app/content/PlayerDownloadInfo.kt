package app.content

/** The info card beside the player. */
internal data class PlayerDownloadInfo(
    val speed: InfoChip,
    val peers: InfoChip,
    val ahead: InfoChip?,
    val downloaded: InfoChip?,
    val sourceLabel: String?
)
