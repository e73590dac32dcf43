package app.storage2

/**
 * The bytes a stored cell occupies in its payload file, and the pieces
 * [firstPiece]..[lastPiece] that range covers.
 */
internal data class SegmentByteRange(
    val cell: Long,
    val payloadName: String,
    val fileOffsetBytes: Long,
    val segmentOffsetBytes: Long,
    val lengthBytes: Long,
    val firstPiece: Int,
    val lastPiece: Int,
)
