package app.cache3

/**
 * Snapshot of the byte amounts that make up an entry's quota bookkeeping.
 */
data class Obligations(
    val baseBytes: Long,
    val recordedExtraBytes: Long,
    /** The currently charged quota. */
    val chargedQuotaBytes: Long,
    val playbackReadBytes: Long,
    val committedPlaybackBytes: Long?,
    val futureBaseBytes: Long,
    val preparationPieceBytes: Long,
    val protectedBytes: Long,
    val preparationReadBytes: Long,
    val indexBytes: Long,
    val retiredBytes: Long,
    val lowering: Boolean,
    val liveShows: Int,
    val headroomEnabled: Boolean,
    val otherIndexBytes: Long,
)
