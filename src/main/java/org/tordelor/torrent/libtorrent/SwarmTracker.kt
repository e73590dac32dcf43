/*
 * Marker type for the optional swarm tracker of a TorrentSession; peer logging runs only when one exists. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SwarmTracker
