/*
 * A memory-based cache limit sized from a byte budget and the piece length.
 */
package app.torrent2

internal data class MemoryCacheLimit(
    val budgetBytes: Long,
    val pieceLengthBytes: Int,
    val headroomGainBytes: Long,
    val windowAtEdge: Boolean,
    val wantedEndBytes: Long?,
    val wantedFromBytes: Long?,
    val loaderRunBytes: Long?
) : CacheLimit
