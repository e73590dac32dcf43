/*
 * Per-piece receive times a TorrentSession is constructed with (pieceReceivedAt); no use of its
 * members survived.
 */
package org.tordelor.torrent.libtorrent

class PieceTimestamps
