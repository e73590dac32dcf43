/*
 * Samples one peer's queue, download total, direction and optional piece set.
 */
package app.cache3

internal data class PeerSample(
    val endpoint: PeerEndpoint,
    val queuedBlocks: Int,
    val totalDownloadBytes: Long,
    val outgoing: Boolean,
    val has: Set<Int>?,
)
