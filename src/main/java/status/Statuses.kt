/*
 * The first status a stream session publishes, before its first poll of the native torrent: no
 * metadata, no peers, nothing downloaded. TorrentSession seeds its status flow with it, and
 * buildStatus replaces it on every poll.
 */
package status

import app.torrent2.TorrentStatus
import org.tordelor.torrent.libtorrent.PieceMask
import org.tordelor.torrent.libtorrent.ReadSnapshot
import policy.NoStall

object Statuses {
    /** The empty status for a session whose reads, pieces and stall state are all still at rest. */
    fun initial(read: ReadSnapshot, pieces: PieceMask, stall: NoStall): TorrentStatus =
        TorrentStatus(
            poll = 0L,
            hasMetadata = false,
            numPeers = 0,
            connectCandidates = 0,
            payloadDownloadedBytes = 0L,
            payloadDownloadRateBytesPerSec = 0L,
            downloadedBytes = 0L,
            pauseThrottled = false,
        )
}
