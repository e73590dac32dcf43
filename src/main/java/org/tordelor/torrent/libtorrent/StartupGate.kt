/*
 * Marker type for the gate a TorrentSession's startup passes. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StartupGate
