package org.tordelor.torrent.libtorrent

/**
 * Content that cannot be read, described by [message].
 */
data class Unreadable(
    val message: String,
) : ContentFailure
