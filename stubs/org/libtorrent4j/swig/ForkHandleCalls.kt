/*
 * Stands in for three methods that only the app's patched libtorrent adds to its swig classes
 * (the served libtorrent4j jar has none of them, and its classes cannot take new members):
 * torrent_handle.release_segment, torrent_handle.verify_disk_piece and
 * torrent_status.get_flushed_pieces. Callers import them as extensions. The stand-in engine
 * (libtorrent_jni) writes each piece straight to its file and keeps no segments, so a segment
 * release and a disk verification have nothing to do (no alert follows), and the flushed pieces
 * are the pieces the status reports as had (an int_vector, which libtorrent_jni serves).
 */
package org.libtorrent4j.swig

import java.math.BigInteger

fun torrent_handle.release_segment(fileIndex: Int, cell: Long, token: BigInteger) {
}

fun torrent_handle.verify_disk_piece(piece: Int, offset: BigInteger, length: BigInteger) {
}

fun torrent_status.get_flushed_pieces(): int_vector {
    val pieces = get_pieces()
    val flushed = ArrayList<Int>()
    for (i in 0 until pieces.size()) {
        if (pieces.get_bit(i)) flushed.add(i)
    }
    return int_vector(flushed)
}
