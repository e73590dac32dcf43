/*
 * Immutable record of one opened source: the stream session, its probe verdict, the request that
 * opened it, whether it is primary, the duration if known, and the Dolby Vision playback mode.
 */
package app.preparation

import app.torrent2.TorrentSession as StreamSession
import app.torrent2.TorrentStreamRequest

/**
 * Один результат селектора: сессия, вердикт по ней и запрос, которым она открыта.
 */
internal class SourceAttempt(
    val session: StreamSession,
    val verdict: ProbeResult,
    val isPrimary: Boolean,
    val request: TorrentStreamRequest,
    val durationMs: Long?,
    val dolbyVisionPlayback: DolbyVisionPlayback,
) {
    /**
     * Shorthand for the common case: not primary, no duration, and `DolbyVisionPlayback.Unknown`.
     */
    constructor(
        session: StreamSession,
        verdict: ProbeResult,
        request: TorrentStreamRequest,
    ) : this(session, verdict, false, request, null, DolbyVisionPlayback.Unknown)
}
