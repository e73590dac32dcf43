/*
 * The stream session's read window as SessionAccessor moves it: its first and last piece and the
 * band of pieces kept below it (setBand), if any. The session builds it from its read window and
 * its band, and applyWindow stores both back.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

data class BandedWindow(val first: Int, val last: Int, val band: PieceRange?)
