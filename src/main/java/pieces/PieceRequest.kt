/*
 * One piece a region task of the stream session asks for, with its urgency. TorrentSession builds
 * lists of them for submitRegionTask, and hands out the next one through nextRequest.
 */
package pieces

data class PieceRequest(
    val piece: Int,
    val urgency: PieceUrgency,
)
