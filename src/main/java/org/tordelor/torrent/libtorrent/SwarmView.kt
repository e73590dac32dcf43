/*
 * Marker type for the view of the swarm a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SwarmView
