/*
 * Holds callable objects that each run one piece of session work: building a playback snapshot,
 * pushing a length limit to the native side, growing a cache reservation, and expanding the
 * preparation piece selection. Each reads shared TorrentSession state. The reservation change
 * holds the owner's monitor and the selection expansion holds schedulerLock.
 */
package org.tordelor.torrent.libtorrent

import org.tordelor.torrent.NoSnapshot
import app.torrent2.ReadArea
import app.torrent2.SessionOwner
import app.torrent2.TorrentEpochState
import app.torrent2.TorrentStatus
import pieces.PiecePriority
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import java.util.Collections
import kotlin.concurrent.withLock

/** Builds the preparation playback snapshot for [position], or [NoSnapshot]. */
internal class SessionStateLambda(
    private val session: TorrentSession,
    private val position: Long,
) : () -> Any {
    override fun invoke(): Any {
        val owner = SessionOwner(session.actualFileIndex, position)
        // Throws ClassCastException if the poll loop state is not a TorrentStatus.
        val pollNs = (session.status.value as TorrentStatus).poll
        val totalLength = session.pieceLayout.fileLengthBytes
        val throttled = session.admissionState?.throttled == true
        var publishedState: Any? = NoSnapshot
        // The epoch is read before the areas are measured and compared again afterwards, so areas
        // measured across an epoch change are not published.
        val snapshotEpoch = session.playbackSnapshotEpoch()
        val preparationPositions = session.pieceSource.preparationPositions()
        val playheadOffset = preparationPositions.cursorBytes
        val offsets = preparationPositions.materialCursors

        // A snapshot is built only for a positive length, a playhead inside the file and at least
        // one material cursor; otherwise the result stays NoSnapshot.
        if (totalLength > 0L && playheadOffset in 0L until totalLength && offsets.isNotEmpty()) {
            // The playhead joins the cursors without duplicates: cursors 0 and 500 with playhead
            // 500 give 0 and 500.
            val cursors = (offsets + playheadOffset).distinct()
            if (cursors.all { it in 0L until totalLength }) {
                val areas = cursors.map { cursor ->
                    ReadArea(cursor, session.finishedRunAheadBytes(cursor))
                }
                // Publish only if no area is negative and the epoch did not move meanwhile.
                if (areas.all { it.readyAheadBytes >= 0L } && session.playbackSnapshotEpoch() == snapshotEpoch) {
                    publishedState = TorrentEpochState(
                        owner,
                        snapshotEpoch,
                        pollNs,
                        totalLength,
                        Collections.unmodifiableList(ArrayList(areas)),
                        throttled
                    )
                }
            }
        }
        // Even a built snapshot is dropped, ending as NoSnapshot, unless the gate is open, the
        // session is not displaced and position is in forgottenPieces.
        if (!session.controlGate.isFinished && !session.displaced) {
            val tracked = synchronized(session.playbackIds) { position in session.playbackIds }
            if (!tracked) publishedState = null
        } else {
            publishedState = null
        }
        return publishedState ?: NoSnapshot
    }
}

internal class SessionStateLambda2(
    private val session: TorrentSession,
    private val totalLength: Long,
) : () -> Unit {
    override fun invoke() {
        // Passes totalLength unchanged as the native limit for this session's handle.
        session.host.nativeApi.setLimit(session.handle, totalLength)
    }
}

/** Raises the current reservation's offset to [limit] if it still fits. */
internal class RequestCoroutine(
    private val session: TorrentSession,
    private val limit: Long,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val owner = checkNotNull(session.cacheSettings).owner
        val activeIndex = session.actualFileIndex
        synchronized(owner) {
            // Only a reservation for the active file that is not finished is considered.
            val reservation = owner.reservation?.takeIf { it.index == activeIndex && !it.finished }
            // For example, limit 1000, length 400 and totalHeld 500 pass, since 500 < 600, and the
            // offset becomes 1000.
            if (reservation != null && limit > reservation.length && owner.totalHeld() < limit - reservation.length) {
                // Compared against the old offset before it is overwritten, to choose between
                // refreshCeiling and shrinkIfNeeded.
                val grows = limit > reservation.offset
                reservation.offset = limit
                if (grows) {
                    owner.refreshCeiling()
                } else {
                    owner.shrinkIfNeeded()
                }
                return true
            }
        }
        return false
    }
}

/**
 * Extends the protected selection from the playback piece onward within the
 * byte budget [span], then raises missing pieces to Top and sets the rest.
 */
internal class ControlCoroutine(
    private val session: TorrentSession,
    private val span: Long,
) : () -> LinkedHashSet<Int>? {
    override fun invoke(): LinkedHashSet<Int>? = session.schedulerLock.withLock {
        // A failure or null seed returns null and changes no priorities.
        val seed = runCatching { session.computeControlSeed() }.getOrNull() ?: return@withLock null
        val selection = LinkedHashSet<Int>(session.protectedPieces)
        // The budget is counted in pieces: span 8 MiB, pieceLength 1 MiB, 2 protected pieces and 1
        // of them matched by seed give 8 - 2 - 1 = 5.
        var remaining = span / session.pieceLayout.pieceLengthBytes - selection.size -
            seed.countMatching { it in selection }
        val added = ArrayList<Int>()
        val start = session.pieceLayout.pieceIndexAt(session.playbackOffset)
        val end = session.pieceLayout.lastPieceIndex()
        for (piece in start..end) {
            if (piece in selection) continue
            // Pieces already present cost nothing from the budget.
            if (!seed.hasAnyPiece(piece)) {
                // The walk stops at the first piece the seed lacks once the budget is used up.
                if (remaining <= 0L) break
                remaining--
            }
            added.add(piece)
        }
        selection.addAll(added)
        // currentPlan is set only when something was added, spanning the first to the last added
        // piece.
        added.lastOrNull()?.let { last -> session.currentPlan = PieceRange(added.first(), last) }
        val first = session.pieceLayout.firstPieceIndex()
        val last = session.pieceLayout.lastPieceIndex()
        require(first <= last) { "PieceRange: first=$first > last=$last" }
        // Every layout piece outside the selection is set to Ignore.
        val unselected = (first..last).asSequence()
            .filterNot(selection::contains)
            .map { PiecePriorityChange(it, PiecePriority.Ignore) }
            .toList()
        val bitmap = session.bitmap
        // Only newly added pieces missing from the bitmap are raised to Top; protected pieces get
        // no change.
        val missing = added.filter { !bitmap.hasPiece(it) }
        val promoted = missing.map { PiecePriorityChange(it, PiecePriority.Top) }
        session.applyPriorities("preparationExpand", promoted + unselected)
        selection
    }
}
