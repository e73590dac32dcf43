/*
 * What TorrentSession.readPieceGuarded hands back for one piece: the result of reading its status,
 * with or without the state lock: the piece and whether the handle has it.
 */
package org.tordelor.torrent.libtorrent

class PieceReadResult(val piece: Int, val have: Boolean)
