/*
 * The part of playback preparation that picks the torrent source to play: it opens candidates
 * through the torrent engine (its stream session of the candidate's file, the largest file when
 * the candidate names none) and takes the first that opens, and closes the stream session of
 * every candidate that was opened but did not become the pick (an attempt overtaken by another,
 * or dropped because the viewer chose another source). PlaybackController asks it for the
 * session of a title that plays from its torrents, and which candidate a session is of (picks) when
 * the player is left and the download goes on.
 */
package app.preparation

import app.anime.TorrentCandidate
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentFile
import app.torrent2.TorrentSession
import app.torrent2.TorrentStreamRequest
import kotlinx.coroutines.CancellationException
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.resolveHandle
import org.tordelor.torrent.libtorrent.runPreparation

class TorrentSourceSelector(private val engine: TorrentEngine) {
    /** The candidate each open session was opened from; a closed session leaves it. */
    val picks: MutableMap<TorrentSession, TorrentCandidate> = java.util.concurrent.ConcurrentHashMap()

    /** The stream session of the first of [candidates] that opens, in their order; null when none does. */
    suspend fun select(candidates: List<TorrentCandidate>): TorrentSession? {
        for (candidate in candidates) {
            try {
                return openSession(candidate).also { picks[it] = candidate }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Platform.current().log(LogLevel.Warn, "SourceSelector", "Раздача ${candidate.sourceId} не открылась", e)
            }
        }
        return null
    }

    /** Opens [candidate]'s torrent for playback: the engine fetches it, waits for its metadata and streams its file. */
    suspend fun openSession(candidate: TorrentCandidate): TorrentSession {
        val request = TorrentStreamRequest(
            "", TorrentFile(candidate.torrentUrl, candidate.torrentMetadata), candidate.fileIndex, OwnerPurpose.Playback, 0L, null, null,
        )
        return engine.runPreparation(engine.resolveHandle(null, request), request)
    }

    /** Closes the stream session of a candidate that is not played. */
    fun closeSession(session: TorrentSession) {
        picks.remove(session)
        session.close()
    }
}
