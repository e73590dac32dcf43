/*
 * What one PieceManager.computeActions pass did with the forgotten pieces awaiting a punch: the
 * bytes it freed and the pieces punched, reclaimed (no punch needed any more), skipped (still
 * wanted), busy, in use, unhooked, not had and blocked. failureErrno is the punch error that
 * stopped the pass, resumeUnsafe is set when resume data does not reach the medium, sequentialOff
 * when nothing was punched because sequential mode is off, and deadline when a snapshot went stale
 * twice. snapshots and snapshotDurationMs count the piece snapshots built on the way.
 */
package org.tordelor.torrent.libtorrent

data class SettlingState(
    val freedBytes: Long,
    val forgottenPieces: List<Int>,
    val reclaimedPieces: List<Int>,
    val skippedPieces: List<Int>,
    val failureErrno: Int?,
    val resumeUnsafe: Boolean,
    val busyPieces: List<Int>,
    val inUsePieces: List<Int>,
    val unhookedPieces: List<Int>,
    val notHadPieces: List<Int>,
    val snapshots: Int,
    val snapshotDurationMs: Long,
    val sequentialOff: Boolean,
    val deadline: Boolean,
    val blockedPieces: List<Int>,
)
