/*
 * Holds the outcome of a successful preparation: the chosen candidate with its opened session,
 * stream request and playback mode, how long the viewer waited, an optional byte position, and the
 * rejections gathered along the way.
 */
package app.preparation

import app.anime.TorrentCandidate
import app.torrent2.TorrentSession
import app.torrent2.TorrentStreamRequest

internal data class SelectedCandidate(
    val candidate: TorrentCandidate,
    val session: TorrentSession,
    val seekUnavailable: Boolean,
    val request: TorrentStreamRequest,
    val dolbyVisionPlayback: DolbyVisionPlayback,
    val viewerWaitedMs: Long,
    val preparationPositionBytes: Long?,
    val rejections: Map<*, *>,
) : PrepareResult {
    /**
     * Writes out every field by name in declaration order; rejections has unspecified key and
     * value types.
     */
    override fun toString(): String =
        "Selected(candidate=$candidate, session=$session, seekUnavailable=$seekUnavailable, request=$request" +
            ", dolbyVisionPlayback=$dolbyVisionPlayback, viewerWaitedMs=$viewerWaitedMs" +
            ", preparationPositionBytes=$preparationPositionBytes, rejections=$rejections)"
}
