/*
 * Guards calls on the native torrent handle: TorrentSession synchronizes on its mutex around them.
 */
package org.tordelor.torrent.libtorrent

class HandleGuard {
    val mutex = Any()
}
