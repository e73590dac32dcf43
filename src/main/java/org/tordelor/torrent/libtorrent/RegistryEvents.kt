/*
 * The change signal of a SessionRegistry: AddTorrentTask calls emitChange after binding a key and
 * before adding the torrent; whoever shows the registry's torrents collects changes and reads the
 * registry again on each new value.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class RegistryEvents {
    private val changeCount = MutableStateFlow(0L)

    /** Counts every change; a new value means the registry's entries changed. */
    val changes: StateFlow<Long> = changeCount

    fun emitChange() {
        changeCount.update { it + 1L }
    }
}
