/*
 * The engine's table of storage targets by torrent (TorrentEngine.storageRegistry): once a
 * torrent's storage is opened, OneArgLambda assigns its target here under the torrent's key.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap

class StorageRegistry {
    private val targets = ConcurrentHashMap<TorrentKey, StorageTarget>()

    /** Maps [key] to [target], replacing an earlier target. */
    fun assign(key: TorrentKey, target: StorageTarget) {
        targets[key] = target
    }

    /** The target assigned to [key], or null. */
    operator fun get(key: TorrentKey): StorageTarget? = targets[key]
}
