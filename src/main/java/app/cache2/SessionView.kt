package app.cache2

import app.torrent2.OwnerPurpose
import org.tordelor.torrent.cache.ReleaseReport

/**
 * One engine session in the cache watch log: the key its measured bytes are
 * filed under, its owner purpose, its last release report, and whether it is
 * closed.
 */
data class SessionView(
    val key: String,
    val purpose: OwnerPurpose,
    val release: ReleaseReport?,
    val closed: Boolean,
)
