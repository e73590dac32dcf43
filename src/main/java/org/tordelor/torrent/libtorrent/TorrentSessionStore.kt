/*
 * The open torrent sessions, by info hash, with one mutex per key. SessionRunCoroutine builds a
 * session while it holds its key's mutex (lockFor) and attaches the result before letting go, so a
 * second caller for the same key finds the session already here instead of building another.
 * StateSnapshotProvider reads the sessions (handles), the cache keys they use, the store's cached
 * clock and whether the store is still open. It is the sessions' registry too: a closing session
 * unregisters, AddTorrentTask binds each added torrent's key to the status it is added with.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.CachedClock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import keys.cacheKey
import kotlinx.coroutines.sync.Mutex

class TorrentSessionStore(val clock: Lazy<CachedClock>) : SessionRegistry {
    private val locks = ConcurrentHashMap<String, Mutex>()
    private val sessions = ConcurrentHashMap<String, TorrentSession>()

    /** The status each added torrent's key was bound to. */
    val statuses = ConcurrentHashMap<String, TorrentAdder>()

    override val events = RegistryEvents()

    override fun unregister(infoHash: String, session: TorrentSession) = detach(session)

    override fun bind(key: String, status: TorrentAdder) {
        statuses[key] = status
    }

    /** Set once the store is closed; StateSnapshotProvider reports the store open until then. */
    val closed = AtomicBoolean()

    /** The attached sessions by info hash. */
    val handles: Map<String, TorrentSession> get() = sessions

    /** The mutex of [key]; every caller for the same key gets the same one. */
    fun lockFor(key: String): Mutex = locks.computeIfAbsent(key) { Mutex() }

    /** Holds [session] under its info hash, replacing an earlier session of that hash. */
    fun attach(session: TorrentSession) {
        sessions[session.infoHash] = session
    }

    /** Lets go of [session] once it closed; a later session of the same hash stays. */
    fun detach(session: TorrentSession) {
        sessions.remove(session.infoHash, session)
    }

    /** The cache keys (root and folder) of the attached sessions whose files are under one of [rootIds]. */
    fun forCacheKeys(rootIds: List<String>): Set<String> =
        sessions.values.mapNotNull { session ->
            val rootId = session.segmentLease?.cacheId ?: "cache:00000000-0000-0000-0000-000000000000"
            if (rootId in rootIds) cacheKey(rootId, session.cacheDir.name) else null
        }.toSet()
}
