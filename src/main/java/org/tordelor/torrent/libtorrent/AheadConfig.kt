/*
 * Read-ahead configuration of a session. The stop point reads the end of its range, when set,
 * in place of the last piece of the file.
 */
package org.tordelor.torrent.libtorrent

class AheadConfig(
    val range: Range? = null,
) {
    /** Pieces from start to end, both inclusive. */
    data class Range(val start: Int, val end: Int)
}
