/*
 * Waits for one file_prio_alert: a caller arms it with the handle whose file priorities it has
 * just changed and a callback; LibTorrentSession disarms it and runs the callback when that
 * handle's alert arrives. It is also the monitor guarding both fields.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

class FilePriorityGate {
    var handle: TorrentHandle? = null
    var callback: (() -> Unit)? = null
}
