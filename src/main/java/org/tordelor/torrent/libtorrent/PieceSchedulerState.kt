/*
 * The phase of a next-episode PieceScheduler: Filling while it may still pick pieces to fetch,
 * Finishing while it only holds what it has, Withdrawn once withdraw has run (every later round
 * returns early).
 */
package org.tordelor.torrent.libtorrent

enum class PieceSchedulerState {
    Filling,
    Finishing,
    Withdrawn,
}
