/*
 * The piece window one peer was asked for; the start grant names the first peer with targets.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PeerWindow(val peerId: String)
