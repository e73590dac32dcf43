/*
 * Holds one streaming attempt: the constructor fixes its identity, source and start data, while
 * the mutable fields record retries, lifecycle flags, chosen quality, attached jobs and playback
 * state. hasSource is true exactly when a seek token was supplied.
 */
package app.tvdetails

import app.anime.TorrentCandidate
import app.cache3.Left
import app.cache3.PollInfo
import app.content.QualityOption
import app.player.SeekToken
import app.torrent2.TorrentSession
import org.tordelor.torrent.libtorrent.RequestThrottle

class StreamSession(
    val generation: Long,
    val session: TorrentSession,
    val sourceId: String,
    val state: PollInfo?,
    val source: SeekToken?,
    val startPosition: Long,
    val torrent: RequestThrottle?,
    var lastPosition: Long?,
    val sequence: Long,
    val segments: List<Any?>?,
    val options: TorrentCandidate?
) {
    var retries: Int = 0
    var finished: Boolean = false
    var started: Boolean = false
    var progress: QualityOption? = null
    var quality: String? = null
    var mimeType: String? = null
    var discarded: Boolean = false
    var pollJob: kotlinx.coroutines.Job? = null
    var timeoutJob: kotlinx.coroutines.Job? = null
    var statusJob: kotlinx.coroutines.Job? = null
    var sourceHandle: StreamRequest? = null
    var playbackState: Left? = null

    val hasSource: Boolean
        get() = source != null
}
