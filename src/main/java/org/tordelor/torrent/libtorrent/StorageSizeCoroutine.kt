/*
 * Storage helpers: one compares a byte count with the volume's protection shortfall, and the other
 * clears a stored size before storing the new one.
 */
package org.tordelor.torrent.libtorrent

import androidx.compose.runtime.MutableState
import app.poll.StorageSize

private suspend fun TorrentSession.hasEnoughStorage(bytes: Long): Boolean {
    var freeSpace = storageUsage.getVolumeProtection(storageUsage.storageDir).headroomBytes
    return bytes >= freeSpace
}

private suspend fun MutableState<StorageSize?>.recordStorageSize(bytes: Long) {
    if (value != null)
        value = null

    value = StorageSize(bytes)
}
