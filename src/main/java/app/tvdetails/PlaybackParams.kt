/*
 * A plain bundle of torrent playback settings: session, optional request and candidate, flags,
 * optional poll session and start position. It compares by identity.
 */
package app.tvdetails

import app.anime.TorrentCandidate
import app.cache3.PollSession
import app.torrent2.TorrentSession
import app.torrent2.TorrentStreamRequest

internal class PlaybackParams(
    val session: TorrentSession,
    val sourceInfo: TorrentStreamRequest?,
    val playbackSource: TorrentCandidate?,
    val isLive: Boolean,
    val isAutoPlay: Boolean,
    val adBreak: PollSession?,
    val startPosition: Long,
    val isResume: Boolean
)
