/*
 * Extension functions on TorrentSession that close and save a torrent, watch free disk space, and
 * log disk-write summaries. closeAndSave runs its save steps inside runCatching, so a failure only
 * yields Failed and the handles are still released and the finalizer still runs. runSpaceGuard
 * keeps a mark between one-second polls and touches the shared space gate only when the mark
 * appears or clears. Both logging functions wait for the disk writer to settle before reading the
 * stats.
 */
package org.tordelor.torrent.libtorrent

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import nb.LogLevel
import org.tordelor.common.platform.Platform
import session.SessionMode
import space.SpaceGuardMark

/**
 * Closes the torrent: saves segment and resume state, releases the session's handles and
 * runs the finalizer. Reports the close afterwards when [notifyOwner] is set, also on failure.
 */
suspend fun TorrentSession.closeAndSave(finalClose: Boolean, notifyOwner: Boolean): SaveOutcome {
    // Waits until whoever holds the close lock is done.
    closeLock.lock()
    closeLock.unlock()
    // The finally block sends the close notice even if releaseHandles, the registry release or the
    // finalizer throws.
    try {
        // Any exception here, including a missing segment state or saver, turns into false instead
        // of stopping the close.
        val outcome = runCatching {
            val state = checkNotNull(segmentState)
            val saver = checkNotNull(segmentSaver)
            val segmentsSaved = saver.save(state)
            val resumeSaved = saveResumeData(finalClose, false, false)
            storage().flush()
            // The pieces are verified only when the piece state reads "done". Any other state
            // counts as incomplete and makes the save fail.
            val complete = if (readPieceState().state == "done") verifyPieces() else false
            // The checkpoint is committed only after the resume data saved.
            val committed = if (resumeSaved) checkpointer.commit() else false
            // All three must hold. For example, segments saved and committed but state
            // "downloading" gives false.
            segmentsSaved && complete && committed
        }
        val failure = outcome.exceptionOrNull()
        if (failure != null) {
            val msg = "Segment close save failed: infoHash=$infoHash"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, failure)
        }
        val saved = outcome.getOrDefault(false)
        releaseHandles()
        host?.registry?.release(ownerId)
        val finalized = finalizer()
        return if (saved && finalized) SaveOutcome.Saved else SaveOutcome.Failed
    } finally {
        if (notifyOwner) {
            notifyClosed(finalClose, storage().isDirty())
        }
    }
}

/**
 * Polls free disk space every second and blocks the space gate while the disk stays short
 * of the reserve and polling has stalled.
 */
suspend fun TorrentSession.runSpaceGuard() {
    // A null mark means the gate is open, and a set mark means it is blocked.
    var mark: SpaceGuardMark? = null
    while (coroutineContext.isActive) {
        runCatching {
            val usable = diskSpace.usableBytes(dataDir)
            val now = Platform.current().currentTimeMillis()
            val ticks = pollTicks
            val sincePollMs = now - lastPollMs
            val lastBrake = lastBrakeMs
            val reserve = spacePolicy().reserveBytes
            val previous = mark
            var next = previous
            if (next == null) {
                next = SpaceGuardMark(now, ticks)
                // The mark arms only when more than 10000 ms have passed since the last poll and
                // usable space is below the reserve.
                if (sincePollMs <= 10000L || usable >= reserve) {
                    next = null
                }
            } else if (usable >= reserve + 268435456L || (lastBrake > next.startedMs || ticks - next.tick > 3L)) {
                // Released once 256 MiB above the reserve are free again or the brake moved on.
                next = null
            }
            // The gate is written only when blocking flips, not on every poll.
            if ((next == null) != (previous == null)) {
                val gate = spaceGate
                synchronized(gate) {
                    gate.blocked = next != null
                    gate.apply()
                }
                val reason = if (next != null) {
                    "tick stands"
                } else if (usable >= reserve + 268435456L) {
                    "room back"
                } else {
                    // Mark still holds the previous value here. This tells whether the brake ran
                    // after blocking began.
                    if (lastBrake > (mark?.startedMs ?: Long.MAX_VALUE)) "brake decided" else "brake silent"
                }
                val msg = "Space guard " + (if (next != null) "on" else "off") + " (" + reason + "): usable=" + usable +
                    " sincePollMs=" + sincePollMs + " infoHash=" + infoHash
                Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            }
            mark = next
        }
        // The delay sits outside runCatching, so a failed poll still waits one second.
        delay(1000L)
    }
}

/** Logs the disk-write summary when a playback session closes. */
suspend fun TorrentSession.logDiskWrittenOnClose() {
    // Only playback sessions log this summary.
    if (mode != SessionMode.Playback) {
        return
    }
    // Waiting first lets the summary include writes still pending at close.
    diskWriter.awaitSettled()
    val reused = if (reusedDownload) "download" else "no"
    val msg = "Disk written: owner=" + ownerId + " at=close reused=" + reused + " " + diskStats.summary() + " infoHash=" + infoHash
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
}

/** Logs the disk-write summary once pending writes have settled. */
suspend fun TorrentSession.logDiskWrittenAtHome() {
    val settled = diskWriter.awaitSettled()
    val reused = if (reusedDownload) "download" else "no"
    val summary = diskStats.summary()
    val msg = "Disk written: owner=" + ownerId + " at=home reused=" + reused + " " + summary + " settled=" + settled +
        " infoHash=" + infoHash
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
}
