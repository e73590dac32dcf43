/*
 * A rule of PeerDiagnostics, chosen by kind.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PeerRule(val kind: Int)
