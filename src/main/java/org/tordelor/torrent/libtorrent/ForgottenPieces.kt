/*
 * The pieces that were forgotten when the file was opened, with the file's piece window.
 * TorrentSession keeps it as `forgotten`.
 */
package org.tordelor.torrent.libtorrent

import pieces.PieceWindow

class ForgottenPieces(val pieces: Set<Int>, val window: PieceWindow)
