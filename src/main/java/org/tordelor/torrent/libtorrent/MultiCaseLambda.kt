/*
 * Piece tests for the next episode's file when its piece status could not be read (ReceiverInvoker2
 * kind 12 hands this out instead of a test over the pieces; app.player.MultiCaseLambda2 is the one
 * built from them). With no status nothing is known to be had, so every piece tests false.
 */
package org.tordelor.torrent.libtorrent

class MultiCaseLambda(
    /** Which test the caller asked for; kind 17 is the "status unreadable" one. */
    val kind: Int,
) : (Int) -> Boolean {
    override fun invoke(piece: Int): Boolean = false
}
