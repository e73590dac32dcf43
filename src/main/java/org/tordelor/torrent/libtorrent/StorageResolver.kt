/*
 * Resolves the storage a session's cache directory lives on (TorrentSession.storageResolver): the
 * volume's protection when the volume can be read, else a CutOffStorage. BackgroundRoomTask creates
 * it once under this object's monitor and keeps it in cached.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.StorageSpaceCalculator
import java.io.File
import java.io.IOException

internal class StorageResolver(private val calculator: StorageSpaceCalculator, private val dir: File) {
    /** The resolved storage, null until the first background pass resolves it. */
    @Volatile var cached: Any? = null

    fun create(): Any =
        try {
            calculator.getVolumeProtection(dir)
        } catch (e: IOException) {
            CutOffStorage(e.message ?: dir.path)
        }
}

/** How much of the cache volume stays free whatever the reserve (TorrentSession.diskPolicy). */
class DiskPolicy(val minFreeBytes: Long)
