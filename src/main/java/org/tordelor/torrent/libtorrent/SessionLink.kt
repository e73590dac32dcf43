/*
 * Marker type for the link a TorrentSession keeps to its owner. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionLink
