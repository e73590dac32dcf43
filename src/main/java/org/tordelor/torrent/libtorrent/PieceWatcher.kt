/*
 * Watches pieces for a TorrentSession's cache release (field pieceWatcher); no use of its members
 * survived.
 */
package org.tordelor.torrent.libtorrent

class PieceWatcher
