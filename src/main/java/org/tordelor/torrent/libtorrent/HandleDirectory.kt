/*
 * The engine's torrent handles looked up by info hash (TorrentEngine.handles): BudgetAdjuster asks
 * it whether the session's torrent is still attached to the native session and running there
 * before it counts a shrink as settled.
 */
package org.tordelor.torrent.libtorrent

import access.HandleState
import org.libtorrent4j.SessionManager
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.TorrentFlags

class HandleDirectory(private val nativeSession: SessionManager) {
    /** The handle's state for [infoHash]; null when the native session does not hold the torrent. */
    fun lookup(infoHash: String): HandleState? {
        val handle = nativeSession.find(Sha1Hash.parseHex(infoHash)) ?: return null
        if (!handle.isValid) return null
        val paused = handle.flags.and_(TorrentFlags.PAUSED).non_zero()
        return HandleState(attached = true, paused = paused)
    }
}

/** The native session's torrent handles by info hash (BudgetAdjuster's settled check). */
val TorrentEngine.handles: HandleDirectory get() = HandleDirectory(nativeSession)
