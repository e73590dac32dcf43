/*
 * Marker type for the piece verification queue a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface VerifyQueue
