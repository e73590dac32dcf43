/*
 * Counts peer events; TorrentSession feeds it peers and payload on every tick.
 */
package org.tordelor.torrent.libtorrent

class PeerEventCounter
