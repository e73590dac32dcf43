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
        val rateLimit: Int,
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
