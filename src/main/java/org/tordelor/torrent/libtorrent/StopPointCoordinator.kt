/*
 * Marker type for the coordinator of stop points a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StopPointCoordinator
