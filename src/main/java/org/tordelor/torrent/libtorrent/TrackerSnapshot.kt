/*
 * Immutable view of one tracker's URL, working and updating flags, failure count and message.
 */
package org.tordelor.torrent.libtorrent

internal data class TrackerSnapshot(
    val url: String,
    val working: Boolean,
    val fails: Int,
    val updating: Boolean,
    val message: String,
)
