/*
 * Adjusts the piece cache of a session from its transfer stats and limits. The read-ahead pass
 * reads the rate limit and the limits (maxBytes, hardCap under the limits' monitor); downloadedBytes
 * is payload plus protocol bytes.
 */
package org.tordelor.torrent.libtorrent

class CacheAdjuster(
    val stats: Stats,
    val limits: Limits,
) {
    class Stats(
        /** The read-ahead cap in bytes a seek's window is planned with (a positive count). */
        val rateLimit: Long,
        val payloadBytes: Long,
        val protocolBytes: Long,
    )

    /** hardCap is read under this object's monitor. */
    class Limits(
        private val maxBytes: Long?,
        var hardCap: Long,
    ) {
        fun maxBytes(): Long? = maxBytes
    }
}
