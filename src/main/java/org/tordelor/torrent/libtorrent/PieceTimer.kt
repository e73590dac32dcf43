/*
 * Timing state for pieces of a TorrentSession (field pieceTimer); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class PieceTimer
