/*
 * Points one file of a torrent at a range of pieces without losing data that is already
 * downloaded. It first waits until the torrent is not checking its files. It then collects the
 * pieces in the range that have Ignore priority but already pass the have check, sets every file's
 * priority (the chosen file Default, the rest the baseline), and unless transfers are paused,
 * raises those collected pieces back to the default piece priority. Each native vector, pair and
 * status object is deleted in a finally block.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PieceRange
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import org.libtorrent4j.swig.byte_vector
import org.libtorrent4j.swig.int_byte_pair
import org.libtorrent4j.swig.int_byte_pair_vector
import org.libtorrent4j.swig.torrent_handle
import org.libtorrent4j.swig.torrent_status

internal object PriorityUpdater {
    suspend fun applyPriorities(
        torrent: torrent_handle,
        fileIndex: Int,
        fileCount: Int,
        pieces: PieceRange,
        pauseTransfers: Boolean,
        baseline: BucketKind,
        beforeEnableIgnored: Function0<Unit>?,
    ): Set<Int> {
        // Null means try again after a short delay; an empty set means there is nothing to
        // restore.
        var pendingVerifyPieces: Set<Int>?
        // Retries while the torrent is still checking its files.
        do {
            // Cancellation is checked on every pass and again before anything is written to the
            // torrent.
            coroutineContext.ensureActive()
            val selectedPriority = torrent.file_priority_ex(fileIndex)
            pendingVerifyPieces = emptySet()
            // If the chosen file is already Ignore, the scan is skipped and the result stays
            // empty.
            if (selectedPriority.toInt() != BucketKind.Ignore.priority) {
                val pieceMap = torrent.get_piece_priorities_ex()
                val priorities =
                    try {
                        // The values are copied into an IntArray first, so the native vector can
                        // be deleted right away.
                        IntArray(pieceMap.size) { index -> pieceMap[index].toInt() }
                    } finally {
                        pieceMap.delete()
                    }
                val size = priorities.size
                // An empty priority list ends the call with an error instead of a retry.
                if (size == 0) {
                    throw IOException("Torrent metadata or piece priorities are unavailable")
                }
                // Pieces outside the priority list count as default priority (4).
                val requestedPending =
                    pieces.iterate().count { piece ->
                        val priority = priorities.getOrElse(piece) { 4 }
                        priority == BucketKind.Ignore.priority
                    }
                // The status query runs only if some requested piece is Ignore; for pieces 10..12
                // with only piece 11 at Ignore, the count is 1.
                if (requestedPending != 0) {
                    val status = torrent.status(torrent_handle.query_pieces)
                    try {
                        if (!status.has_metadata) {
                            throw IOException("Torrent metadata is unavailable during forgotten snapshot")
                        }
                        when (status.state) {
                            torrent_status.state_t.checking_resume_data,
                            torrent_status.state_t.checking_files,
                            -> {
                                // While resume data or files are being checked, the have bits
                                // cannot be used yet, so the loop waits 10 ms and runs again.
                                pendingVerifyPieces = null
                            }

                            else -> {
                                val verifiedPieces = status.get_pieces()
                                try {
                                    // The have bitfield must match the piece-priority count, or
                                    // get_bit could be read out of step.
                                    if (verifiedPieces.size() != size) {
                                        throw IOException("Incomplete torrent have snapshot")
                                    }
                                    pendingVerifyPieces =
                                        pieces.iterate().filter { piece ->
                                            val priority = priorities.getOrElse(piece) { 4 }
                                            // Keeps pieces that are both Ignore and already
                                            // present: with piece 11 at Ignore and its bit set,
                                            // the result is {11}; with the bit clear, the result
                                            // is empty.
                                            priority == BucketKind.Ignore.priority && verifiedPieces.get_bit(piece)
                                        }.toSet()
                                } finally {
                                    verifiedPieces.delete()
                                }
                            }
                        }
                    } finally {
                        status.delete()
                    }
                }
            }
            if (pendingVerifyPieces == null) {
                delay(10)
            }
        } while (pendingVerifyPieces == null)
        coroutineContext.ensureActive()
        val priorities = byte_vector()
        try {
            // One entry per file: with fileCount 3 and fileIndex 1, the vector is [baseline,
            // Default, baseline].
            repeat(fileCount) { index ->
                priorities.add((if (index == fileIndex) BucketKind.Default else baseline).priority.toByte())
            }
            torrent.prioritize_files_ex(priorities)
            // The hook runs after the file priorities are applied and before any piece is raised;
            // it sits inside the try, so the vector is deleted even if the hook throws.
            beforeEnableIgnored?.invoke()
        } finally {
            priorities.delete()
        }
        val confirmed: Set<Int> = pendingVerifyPieces
        // When transfers are paused, no piece priorities are changed, but the confirmed set is
        // still returned.
        if (!pauseTransfers && confirmed.isNotEmpty()) {
            val ignored = int_byte_pair_vector()
            try {
                // Pieces are added in ascending index order.
                confirmed.sorted().forEach { index ->
                    // Default piece priority.
                    val pair = int_byte_pair(index, 4.toByte())
                    try {
                        ignored.add(pair)
                    } finally {
                        pair.delete()
                    }
                }
                torrent.prioritize_pieces_ex(ignored)
            } finally {
                ignored.delete()
            }
        }
        // The caller gets the confirmed pieces whether or not their priorities were changed here.
        return confirmed
    }
}
