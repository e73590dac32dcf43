/*
 * Samples one peer's queue, download total, direction and optional piece set.
 */
package app.cache3

data class PeerSample(
    @JvmField val endpoint: PeerEndpoint,
    @JvmField val queuedBlocks: Int,
    @JvmField val totalDownloadBytes: Long,
    @JvmField val outgoing: Boolean,
    @JvmField val has: Set<Int>?,
)
