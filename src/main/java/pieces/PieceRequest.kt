/*
 * One piece a region task of the stream session asks for, with its urgency. TorrentSession builds
 * lists of them for submitRegionTask, and hands out the next one through nextRequest. The deadline
 * (ms) is what requestMissingPrefetch gives the piece once raised; 0 asks for it at once.
 */
package pieces

data class PieceRequest(
    val piece: Int,
    val urgency: PieceUrgency,
    val deadline: Int = 0,
)
