/*
 * The byte sums of a cache window that the next-episode scheduler (PieceScheduler.fillRound) weighs
 * against the window's limit: what the window keeps from a piece on, and how much room is left
 * after that and the pool's reserve, which is how far playback can be made ready. They follow
 * requiredBytes and freeBytes of the content helpers, over a Window2. It also answers the two
 * questions every update check result (InstallResult) is asked, for Java (Rejected, Skipped) and
 * Kotlin (EvaluatedUpdate, FailedUpdate) alike: whether it leaves nothing to install, and the
 * Available release it offers.
 */
package app.content

import app.cache3.Window2
import app.manifest.Available
import app.manifest.RejectedResult
import app.manifest.RejectionReason
import app.manifest.UpToDate
import app.update.EvaluatedUpdate
import app.update.InstallResult
import app.update.Rejected

internal object ComposeUtils {
    /**
     * Bytes the window keeps: its pieces from the keep piece (or [fromPiece], if that is earlier)
     * to the file's end, plus the protected and outside pieces before that, each counted once.
     */
    fun reservedBytes(window: Window2, fromPiece: Int): Long {
        val layout = window.layout
        val range = minOf(window.keepFromPiece, fromPiece)..layout.lastPieceIndex()
        val outside = (window.poolProtectedPieces + window.outsidePieces).count { it !in range }
        return (range.count() + outside).toLong() * layout.pieceLengthBytes
    }

    /**
     * Bytes left in the window after what it keeps (at least the reserve's floor) and the
     * reserve's headroom; negative when the demand is above the limit.
     */
    fun playbackOffset(window: Window2, fromPiece: Int): Long {
        val reserve = window.reserve
        val floor = maxOf(reserve.minBytes, reserve.baseBytes, reserve.pieceCount * window.layout.pieceLengthBytes.toLong())
        return window.limitBytes - maxOf(reservedBytes(window, fromPiece), floor) - reserve.headroom
    }

    /**
     * Yields a value only for an EvaluatedUpdate whose availability is Available; every other update
     * gives null.
     */
    @JvmStatic
    fun InstallResult.getPlayableState(): Available? {
        val evaluated = this as? EvaluatedUpdate
        val availability = evaluated?.availability
        return availability as? Available
    }

    @JvmStatic
    fun InstallResult.isExpired(): Boolean {
        // Expiry counts both as an up-to-date answer and as a rejection with reason EXPIRED, whether
        // on the update itself or on its availability.
        return when (this) {
            is EvaluatedUpdate -> when (val availability = this.availability) {
                is UpToDate -> true
                is RejectedResult -> availability.reason == RejectionReason.EXPIRED
                else -> false
            }
            is Rejected -> this.reason == RejectionReason.EXPIRED
            // FailedUpdate and Skipped: nothing was judged.
            else -> false
        }
    }
}
