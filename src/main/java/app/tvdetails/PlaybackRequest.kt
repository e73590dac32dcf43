/*
 * Carries one next-episode playback start: its stamp, episode, session, info hash, scope and load
 * token.
 */
package app.tvdetails

import engine.TorrentSession
import loading.LoadToken

class PlaybackRequest(
    val stamp: NextEpisodeStamp,
    val episode: EpisodeItem,
    val session: TorrentSession,
    val infoHash: String,
    val scope: kotlinx.coroutines.Deferred<*>,
    val handle: LoadToken,
) {
    var started = true
    var finished = false
}
