/*
 * What BudgetAdjuster reaches a torrent session through while it moves the session's byte share:
 * the session itself, a way to run a step against it while it is still live, the pieces the hold
 * keeps, the bytes still charged for retired pieces, and the engine's state of the handle, looked
 * up once and kept here. SessionTasks posts the session's reconfigure through the same access.
 * TorrentSession hands one out as the SessionRef it builds in onLoadingStarted.
 */
package access

import org.tordelor.torrent.libtorrent.TorrentSession

interface SessionAccess {
    /** The session whose share is adjusted. */
    val torrent: TorrentSession

    /** The same session, as the posted reconfigure names it. */
    val owner: TorrentSession

    /** The engine's state of the session's handle; null until a lookup found it. */
    var cachedState: HandleState?

    /** Runs [block] against the live session; null once the session is gone. */
    suspend fun <T> withTorrent(block: () -> T): T?

    /** Runs [block] later on the session's own queue. */
    fun post(block: () -> Unit)

    /** The pieces the hold has in store now; null while they cannot be read. */
    fun inventory(): PieceInventory?

    /** Bytes still charged for pieces already given up. */
    fun measureRetired(): RetiredMeasure

    /** True when every piece of [pieces] is still wanted by the session. */
    fun allPiecesWanted(pieces: Set<Int>): Boolean
}

/** Whether the engine has the handle attached, and whether it is paused there. */
data class HandleState(val attached: Boolean, val paused: Boolean)

/** The pieces a hold has in store, and how many of them are only partly there. */
interface PieceInventory {
    fun pieces(): List<Int>

    fun count(predicate: (Int) -> Boolean): Int = pieces().count(predicate)

    fun partialCount(): Int
}

/** Bytes charged for retired pieces; [description] says where they sit, when known. */
data class RetiredMeasure(val bytes: Long, val description: String?)
