/*
 * The open torrent sessions, by info hash, with one mutex per key. SessionRunCoroutine builds a
 * session while it holds its key's mutex (lockFor) and attaches the result before letting go, so a
 * second caller for the same key finds the session already here instead of building another.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex

class TorrentSessionStore {
    private val locks = ConcurrentHashMap<String, Mutex>()
    private val sessions = ConcurrentHashMap<String, TorrentSession>()

    /** The mutex of [key]; every caller for the same key gets the same one. */
    fun lockFor(key: String): Mutex = locks.computeIfAbsent(key) { Mutex() }

    /** Holds [session] under its info hash, replacing an earlier session of that hash. */
    fun attach(session: TorrentSession) {
        sessions[session.infoHash] = session
    }
}
