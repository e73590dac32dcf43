/*
 * Bridges a TorrentSession to a storage segment selection: the handle, the selection and the
 * session callbacks for verified pieces and storage failures. Bridges sharing one coroutine get
 * increasing epochs.
 */
package org.tordelor.torrent.libtorrent

class SegmentBridge(
    val handle: Any?,
    val selection: Any?,
    val onVerified: Any?,
    val onChange: Any?,
    val onFailure: Any?,
) {
    @Volatile var epoch: Int = 0
}
