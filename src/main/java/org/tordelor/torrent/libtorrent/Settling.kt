package org.tordelor.torrent.libtorrent

import java.util.ArrayList

// Published settlement state.
data class Settling(
    val acceptedBytes: Long,
    val punched: ArrayList<Int>,
    val reclaimed: ArrayList<Int>,
    val awaitingResume: ArrayList<Int>,
    val failedErrno: Int?,
    val resumeSyncFailed: Boolean,
    val downloading: ArrayList<Int>,
    val raisedSinceSnapshot: ArrayList<Int>,
    val unhooked: ArrayList<Int>,
    val unknownToSnapshot: ArrayList<Int>,
    val snapshots: Int,
    val snapshotMs: Long,
    val filePrioritiesPending: Boolean,
    val snapshotTooSlow: Boolean,
    val fileGone: ArrayList<Int>,
)
