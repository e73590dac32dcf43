/*
 * Peer diagnostics of a session, built when enabled: the info hash, log, tracker, probe and the
 * rule it logs with.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PeerDiagnostics(val infoHash: String, val log: Any?, val tracker: Any?, val probe: Any?, val rule: PeerRule)
