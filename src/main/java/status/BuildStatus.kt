/*
 * Builds the status a stream session publishes from one poll of the native torrent: the session's
 * own state (starved, slow, complete) and libtorrent's torrent_status counters. TorrentSession
 * calls it when its config changes and on each status poll; its status flow holds the result.
 */
package status

import app.background.StatusSnapshot
import app.torrent2.TorrentStatus
import pieces.StatusDefaults
import session.SessionState

/**
 * Reads the counters of [snapshot] into a [TorrentStatus] stamped with the current monotonic time;
 * a slow session is reported as throttled. A snapshot without a native status gives the empty
 * counters of [StatusDefaults].
 */
fun buildStatus(state: SessionState, snapshot: StatusSnapshot, defaults: StatusDefaults): TorrentStatus {
    val raw = snapshot.raw
    return TorrentStatus(
        poll = System.nanoTime(),
        hasMetadata = raw?.has_metadata ?: false,
        numPeers = raw?.num_peers ?: 0,
        connectCandidates = raw?.connect_candidates ?: 0,
        payloadDownloadedBytes = raw?.total_payload_download ?: 0L,
        payloadDownloadRateBytesPerSec = raw?.download_payload_rate?.toLong() ?: 0L,
        downloadedBytes = raw?.total_download ?: 0L,
        pauseThrottled = state.slow,
    )
}
