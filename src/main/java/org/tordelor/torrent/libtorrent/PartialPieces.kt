/*
 * Immutable counters for partially downloaded pieces and their buffers. describe turns them into
 * one key=value log line and appends the pieceBytes, callUs, sinceStartMs and infoHash values
 * passed by the caller, so the same counters can be logged with different call figures.
 */
package org.tordelor.torrent.libtorrent

/**
 * Counters describing the partially downloaded pieces and their buffers.
 */
data class PartialPieces(
    val pieces: Int,
    val started: Int,
    val receivedBytes: Long,
    val slotBytes: Long,
    val full: Int,
    val fullBytes: Long,
    val writingBlocks: Int,
    val requestedBlocks: Int,
) {
    /** Log line for these counters together with the given call figures. */
    fun describe(
        pieceBytes: Int,
        callUs: Long,
        sinceStartMs: Long,
        infoHash: String,
    ): String =
        "Partial pieces: infoHash=$infoHash pieces=$pieces started=$started receivedBytes=$receivedBytes" +
            " slotBytes=$slotBytes full=$full fullBytes=$fullBytes writingBlocks=$writingBlocks" +
            " requestedBlocks=$requestedBlocks pieceBytes=$pieceBytes callUs=$callUs sinceStartMs=$sinceStartMs"

    companion object
}
