/*
 * Hash checking of a session's pieces; TorrentSession keeps one as `hashChecker`.
 */
package org.tordelor.torrent.libtorrent

class HashChecker
