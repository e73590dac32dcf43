/*
 * One reader of a torrent file as the engine keeps it in TorrentEngine.readers, under the file's
 * name: who opened it (owner, compared by identity), the pieces it is reading (pieceMask), a
 * running flag, and the status that records why it stopped. OneArgLambda's reader checks and its
 * stop handler read and update these.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicBoolean

/** Whoever opened a reader; only its identity counts. */
interface ReaderOwner

class TorrentReader(
    val owner: ReaderOwner,
    private val mask: PieceAvailability,
) {
    /** True while the reader is streaming; cleared when it stops. */
    val running: AtomicBoolean = AtomicBoolean(true)

    /** Why the reader stopped; null while it has not. */
    val status: ReaderStatus = ReaderStatus()

    @Volatile
    var released: Boolean = false
        private set

    /** The pieces this reader reads. */
    fun pieceMask(): PieceAvailability = mask

    /** Gives up the reader's hold on its pieces; it no longer counts as reading. */
    fun release() {
        released = true
    }
}

/** The last stop reason a reader recorded. */
class ReaderStatus {
    @Volatile
    var reason: StopReason? = null
        private set

    fun update(reason: StopReason) {
        this.reason = reason
    }
}

/** Why a reader stopped: its job was cancelled, it failed, or it ended with no cause given. */
enum class StopReason {
    Cancelled,
    Failed,
    NotMemory,
}
