package org.tordelor.torrent.libtorrent

/**
 * A broken torrent, with the [reason] it is considered broken.
 */
data class Broken(
    val reason: String,
) : MarkerF
