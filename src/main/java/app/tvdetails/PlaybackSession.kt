/*
 * Holds the mutable state of one playback attempt: the torrent session, an optional candidate
 * queue and target quality, start and limit times, and the autoplay flag.
 */
package app.tvdetails

import app.anime.TorrentCandidate
import app.content.PlaybackTracker
import app.content.StreamRefreshPlanner
import app.image.PendingSwitch
import app.content.QualityOption
import app.torrent2.TorrentSession

class PlaybackSession(
    val session: TorrentSession,
    val queue: List<TorrentCandidate>?,
    val target: QualityOption?,
    var startMs: Long,
    val limitMs: Long,
    var autoplay: Boolean,
) {
    /**
     * Built once from the same session at construction. The fields after it start at zero, null or
     * false.
     */
    val sessionState: StreamRefreshPlanner = StreamRefreshPlanner(session)
    var lastPositionMs: Long = 0L
    var durationMs: Long? = null
    var finished: Boolean = false
    var stream: kotlinx.coroutines.Job? = null
    var paused: Boolean = false
    var player: PendingSwitch? = null
    var tracker: PlaybackTracker? = null
}
