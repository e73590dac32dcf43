/*
 * The engine's registry of live torrent handles; TorrentSession.detach removes its handle from it.
 */
package org.tordelor.torrent.libtorrent

class HandleRegistry {
    private val handles = java.util.concurrent.ConcurrentHashMap.newKeySet<Any>()

    fun remove(handle: Any?) {
        if (handle != null) handles.remove(handle)
    }
}
