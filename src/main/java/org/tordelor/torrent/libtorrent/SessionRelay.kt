/*
 * The relay a TorrentSession gives its handle binding (kind 0), through which the binding reaches
 * the session it serves.
 */
package org.tordelor.torrent.libtorrent

class SessionRelay(val session: TorrentSession, val kind: Int)
