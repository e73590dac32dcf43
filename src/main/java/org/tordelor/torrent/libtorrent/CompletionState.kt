/*
 * Why PieceManager's forget pass stopped for good: the torrent is seeding (nothing left to
 * forget), the torrent is gone or stopped, or the engine reported a piece it could not forget.
 * Once set it is sticky, and every later schedulePieces call returns it at once.
 */
package org.tordelor.torrent.libtorrent

enum class CompletionState {
    Seed,
    Gone,
    BadPiece,
}
