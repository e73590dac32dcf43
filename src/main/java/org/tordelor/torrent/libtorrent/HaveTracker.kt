/*
 * Tracks have-piece events of a session; TorrentSession keeps one as `haveTracker`.
 */
package org.tordelor.torrent.libtorrent

class HaveTracker
