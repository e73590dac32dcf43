/*
 * Runs one of two suspendable steps for a torrent session, chosen by kind. Kind 0 passes a
 * ThresholdPredicate for the piece with mode 0 to the session's alert counter and returns that
 * call's result. Any other kind first reapplies sequential priorities to the session's file over
 * its whole piece layout, then takes a further step and returns true.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PieceRange
import kotlinx.coroutines.flow.first

internal class PieceCheckLambda(
    private val kind: Int,
    private val owner: TorrentSession,
    private val pieceIndex: Int,
) {
    suspend fun run(): Any? {
        return when (kind) {
            0 -> {
                owner.filePriorityAlerts.first(ThresholdPredicate(pieceIndex, 0, null) as suspend (Int) -> Boolean)
            }
            else -> {
                // The range spans the layout's first to last piece index, and TorrentActionSwitch
                // with code 22 is handed in as the mode setter.
                PriorityUpdater.applyPriorities(
                    torrent = owner.handle.swig(),
                    fileIndex = owner.fileIndex2,
                    fileCount = owner.handle.torrentFile().swig().num_files(),
                    pieces = PieceRange(owner.pieceLayout.firstPieceIndex(), owner.pieceLayout.lastPieceIndex()),
                    pauseTransfers = true,
                    baseline = if (owner.config.nextEpisodeInWindow) BucketKind.Low else BucketKind.Ignore,
                    beforeEnableIgnored = { TorrentActionSwitch(owner, 22)() },
                )
                // The same flag picks both steps: with nextEpisodeInWindow the bucket is Low and
                // the counter is called with mode 1; without it the bucket is Ignore and the chunk
                // cache is called instead.
                if (owner.config.nextEpisodeInWindow) {
                    owner.filePriorityAlerts.first(ThresholdPredicate(pieceIndex, 1, null) as suspend (Int) -> Boolean)
                } else {
                    owner.dropCachedChunks()
                }
                true
            }
        }
    }
}
