/*
 * One listener call held as a value, so TorrentStateStore can queue it until a TorrentListener is
 * attached: kind 2 is onPieceRequest with a DiskFailure, kind 3 is onAlert with a
 * TorrentErrorHeard. invoke replays it on the listener it is given.
 */
package org.tordelor.torrent.libtorrent

class StatusCallback(val kind: Int, val payload: Any?) : (TorrentListener) -> Unit {
    override fun invoke(target: TorrentListener) {
        when (kind) {
            2 -> target.onPieceRequest(payload as DiskFailure?)
            3 -> target.onAlert(payload as TorrentErrorHeard?)
            else -> throw IllegalArgumentException("StatusCallback kind $kind")
        }
    }
}
