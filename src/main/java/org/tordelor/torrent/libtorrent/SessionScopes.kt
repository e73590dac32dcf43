/*
 * The dispatch scopes of the stream sessions: one lock per ScopeKey, so that holder releases and
 * closes of sessions that share a key run one at a time. scopeFor takes the key's lock and
 * returns it; the caller unlocks it when its step is done (TorrentSession.releaseHolder,
 * onForceRelease and the close they lead to).
 */
package org.tordelor.torrent.libtorrent

import dispatch.ScopeKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

class SessionScopes {
    private val locks = ConcurrentHashMap<ScopeKey, ReentrantLock>()

    fun scopeFor(key: ScopeKey): ReentrantLock {
        val lock = locks.getOrPut(key) { ReentrantLock() }
        lock.lock()
        return lock
    }
}
