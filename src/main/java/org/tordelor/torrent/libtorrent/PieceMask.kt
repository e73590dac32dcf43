/*
 * A mask over pieces: the mask bits and a value; TorrentSession starts its status with
 * PieceMask(524287, 0).
 */
package org.tordelor.torrent.libtorrent

data class PieceMask(val mask: Int, val bits: Long)
