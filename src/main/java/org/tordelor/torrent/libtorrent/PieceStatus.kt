/*
 * A piece's state as PieceTask reads it from the memory pool (kind 1) for the piece queue:
 * state 0 puts the piece back in the queue, any other state takes it out; 3 is what a skipped,
 * available or busy piece gets without asking the pool. stored is true when the pool places the
 * piece in its place 0 or 3.
 */
package org.tordelor.torrent.libtorrent

data class PieceStatus(val state: Int, val stored: Boolean)
