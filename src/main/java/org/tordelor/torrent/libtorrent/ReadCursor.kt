/*
 * Read position over a TorrentSession's piece window, created at construction.
 */
package org.tordelor.torrent.libtorrent

import pieces.PieceWindow

class ReadCursor(val window: PieceWindow)
