/*
 * Request to fill a stop point: the stop generation it belongs to, the piece range and the files.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class StopRequest(val generation: Long, val range: PieceRange, val files: List<Int>)
