/*
 * Pairs one torrent handle with a mutable queue of arbitrary objects.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

internal class NativeHandleHolder(val handle: TorrentHandle) {
    val gate = ArrayDeque<Any>()
}
