/*
 * Holds the listeners of a session; TorrentSession removes one when it is released.
 */
package org.tordelor.torrent.libtorrent

class ListenerHub {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Any>()

    fun remove(listener: Any?) {
        listeners.remove(listener)
    }
}
