/*
 * The disk guard of a stream session. TorrentResumeTask pauses it (under its monitor) while it
 * moves home-fill pieces to the top of the queue, and update publishes the flag as it stands, so
 * whoever runs background disk work can watch [state] and hold off while it reads true.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DiskGuard {
    @Volatile var paused: Boolean = false

    private val published = MutableStateFlow(false)

    /** The paused flag as of the last update. */
    val state: StateFlow<Boolean> get() = published

    fun update() {
        published.value = paused
    }
}
