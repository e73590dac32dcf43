/*
 * Builds one torrent session for a key while holding that key's mutex, so two callers for the same
 * key build one after the other, and then registers the result with the store.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withLock
import app.cache2.ResourceCloser
import app.torrent2.TorrentStreamRequest

/**
 * Builds the session for [infoKey] while holding the store's lock for that key, then hands the new
 * session to the store.
 */
internal class SessionRunCoroutine(
    private val sessionRef: TorrentSessionStore,
    private val infoKey: String,
    private val settingsRef: TorrentHandleSource,
    private val policyRef: TorrentStreamRequest,
    private val cacheRef: CheckJob,
    private val storageRef: ResourceCloser,
) : suspend () -> TorrentSession {
    override suspend fun invoke(): TorrentSession =
        sessionRef.lockFor(infoKey).withLock {
            val created = coroutineScope(
                SessionCoroutine(sessionRef, settingsRef, policyRef, cacheRef, storageRef, null)
            )
            // Attaching inside the lock means a later caller for the same key gets the lock only
            // once the store already holds this session.
            sessionRef.attach(created)
            created
        }
}
