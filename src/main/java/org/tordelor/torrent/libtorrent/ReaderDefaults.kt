/*
 * Defaults for each SessionReader a TorrentSession opens; openReader passes 10.
 */
package org.tordelor.torrent.libtorrent

data class ReaderDefaults(val readAheadPieces: Int)
