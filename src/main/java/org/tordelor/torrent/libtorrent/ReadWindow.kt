/*
 * ReadWindow is an immutable value: a read piece, two bounds and an optional band.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

data class ReadWindow(val readPiece: Int, val nearLast: Int, val wEnd: Int, val splitBand: PieceRange?)
