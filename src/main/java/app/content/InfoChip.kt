package app.content

/** One chip on the player's download info card. */
internal data class InfoChip(
    val text: String,
    val tone: ChipTone = ChipTone.Normal,
    val note: String? = null
)
