/*
 * Marker type for the tracker state a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface TrackerState
