/*
 * What TorrentSession.readPieceGuarded hands back for one piece: the result of reading its status,
 * with or without the state lock. Nothing reads a member of it.
 */
package org.tordelor.torrent.libtorrent

class PieceReadResult
