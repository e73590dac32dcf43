/*
 * Where a forgotten piece can be punched out of the cache: the file that holds it, the whole
 * pages of that file the piece covers (PieceWindows.alignedPageRange), and whether the file is
 * the pack's primary file. FileLocator.locatePiece answers with one; the trim pass hands its range
 * to HolePunch.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.ByteSpan

data class PunchTarget(
    val filePath: String,
    val window: ByteSpan,
    val isPrimary: Boolean,
)
