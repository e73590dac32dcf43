/*
 * The part of playback preparation that picks the torrent source to play. Candidates are tried in
 * their order: each is opened through the torrent engine (its stream session of the candidate's
 * file, the largest file when the candidate names none) and probed (FormatProber reads the file's
 * head until a Media3 extractor has found its tracks; MediaUtils.checkVideoSupport asks the
 * device's decoders about its video), and the probe races the viewer's patience: a candidate whose
 * open and probe don't end within it is too slow. The first candidate that opens, shows its tracks
 * in time and whose video the device plays is chosen (SelectedCandidate); when none is, Failed
 * tells why (the last candidate's reason), with the video each device check refused.
 * The stream session of every candidate that was opened but did not become the pick is closed (an
 * attempt overtaken by the race, or dropped because the viewer chose another source).
 * PlaybackController asks it for the session of a title that plays from its torrents, and which
 * candidate a session is of (picks) when the player is left and the download goes on.
 */
package app.preparation

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.anime.TorrentCandidate
import app.content.MediaUtils
import app.torrent2.DownloadException
import app.torrent2.FailureKind
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentFile
import app.torrent2.TorrentSession
import app.torrent2.TorrentStreamRequest
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.resolveHandle
import org.tordelor.torrent.libtorrent.runPreparation

class TorrentSourceSelector @JvmOverloads constructor(
    private val engine: TorrentEngine,
    private val codecs: DeviceCodecSupport,
    private val patienceMs: Long = PATIENCE_MS,
) {
    /** The candidate each open session was opened from; a closed session leaves it. */
    val picks: MutableMap<TorrentSession, TorrentCandidate> = java.util.concurrent.ConcurrentHashMap()

    /** The stream session of the candidate [prepare] chooses; null when none is chosen. */
    suspend fun select(candidates: List<TorrentCandidate>): TorrentSession? = (prepare(candidates) as? SelectedCandidate)?.session

    /** Tries [candidates] in their order and chooses the first that opens, shows its tracks in time and plays here. */
    suspend fun prepare(candidates: List<TorrentCandidate>): PrepareResult {
        val started = SystemClock.elapsedRealtime()
        var reason = SourceFailureReason.INPUT_FAILED
        var anythingLoaded = false
        val rejections = LinkedHashMap<String, VideoSupport>()
        for (candidate in candidates) {
            when (val outcome = raceCandidate(candidate, rejections) { anythingLoaded = true }) {
                is AttemptResult -> {
                    val attempt = outcome.attempt
                    picks[attempt.session] = candidate
                    return SelectedCandidate(
                        candidate, attempt.session, attempt.durationMs == null, attempt.request, attempt.dolbyVisionPlayback,
                        SystemClock.elapsedRealtime() - started, null, rejections,
                    )
                }
                is ErrorState -> reason = outcome.error
            }
        }
        return Failed(reason, rejections, emptyList(), anythingLoaded)
    }

    /**
     * Opens and probes [candidate] against the patience: the first of the two to end decides. The
     * session of a candidate that is not chosen is closed once its probe has stopped. [onOpened]
     * is told when the engine has opened the candidate's torrent; a video the device refuses goes
     * into [rejections].
     */
    private suspend fun raceCandidate(
        candidate: TorrentCandidate,
        rejections: MutableMap<String, VideoSupport>,
        onOpened: () -> Unit,
    ): SourceResult = coroutineScope {
        val opened = AtomicReference<TorrentSession?>()
        val probe = async {
            val request = requestOf(candidate)
            val session = try {
                engine.runPreparation(engine.resolveHandle(null, request), request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Platform.current().log(LogLevel.Warn, "SourceSelector", "Раздача ${candidate.sourceId} не открылась", e)
                return@async ErrorState(SourceFailureReason.INPUT_FAILED)
            }
            opened.set(session)
            onOpened()
            probeCandidate(session, candidate, request, rejections)
        }
        val watch = async {
            delay(patienceMs)
            ErrorState(SourceFailureReason.TOO_SLOW)
        }
        var outcome: SourceResult? = null
        try {
            select<SourceResult> {
                probe.onAwait { it }
                watch.onAwait { it }
            }.also { outcome = it }
        } finally {
            watch.cancel()
            probe.cancel()
            withContext(NonCancellable) { probe.join() }
            if (outcome !is AttemptResult) opened.get()?.let { session ->
                Platform.current().log(LogLevel.Info, "SourceSelector", "Раздача ${candidate.sourceId} не выбрана ($outcome): сессия закрыта", null)
                closeSession(session)
            }
        }
    }

    /** What [session]'s file holds and whether this device plays its video: an attempt, or why not. */
    private suspend fun probeCandidate(
        session: TorrentSession,
        candidate: TorrentCandidate,
        request: TorrentStreamRequest,
        rejections: MutableMap<String, VideoSupport>,
    ): SourceResult {
        val tracks = try {
            FormatProber(session).probeFormatSuspend(null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A read interrupted because the race was lost is no fault of the file.
            currentCoroutineContext().ensureActive()
            Platform.current().log(LogLevel.Warn, "SourceSelector", "Раздача ${candidate.sourceId} не прочиталась", e)
            val silent = generateSequence<Throwable>(e) { it.cause }.any { it is DownloadException && it.failure == FailureKind.SwarmSilent }
            return ErrorState(if (silent) SourceFailureReason.TIMEOUT else SourceFailureReason.INPUT_FAILED)
        } ?: return ErrorState(SourceFailureReason.INPUT_FAILED)
        val support = MediaUtils.checkVideoSupport(tracks, candidate.videoInfo, codecs)
        if (support is UnsupportedState) {
            Platform.current().log(LogLevel.Info, "SourceSelector", "Раздача ${candidate.sourceId}: видео не играет на устройстве ($support)", null)
            rejections[candidate.sourceId] = support
            return ErrorState(SourceFailureReason.UNSUPPORTED)
        }
        val formats = listOfNotNull(tracks.video) + tracks.audio
        val verdict = ProbeResult(
            formats.mapNotNullTo(LinkedHashSet()) { it.sampleMimeType },
            listOfNotNull(tracks.video?.takeIf { it.sampleMimeType == MimeTypes.VIDEO_DOLBY_VISION })
                .mapNotNullTo(LinkedHashSet()) { MediaCodecUtil.getCodecProfileAndLevel(it)?.first },
        )
        val durationMs = tracks.seekMap?.takeIf { it.isSeekable && it.durationUs != C.TIME_UNSET }?.let { it.durationUs / 1000 }
        // A demoted video (Dolby Vision the server declares but the track doesn't) plays as plain HEVC.
        val playback = if (support is DemotedState) DolbyVisionPlayback.BaseLayer else DolbyVisionPlayback.Unknown
        return AttemptResult(SourceAttempt(session, verdict, true, request, durationMs, playback))
    }

    private fun requestOf(candidate: TorrentCandidate) = TorrentStreamRequest(
        "", TorrentFile(candidate.torrentUrl, candidate.torrentMetadata), candidate.fileIndex, OwnerPurpose.Playback, 0L, null, null,
    )

    /** Closes the stream session of a candidate that is not played. */
    fun closeSession(session: TorrentSession) {
        picks.remove(session)
        session.close()
    }

    companion object {
        /** How long the viewer waits for one candidate to open and show its tracks. */
        const val PATIENCE_MS = 60_000L
    }
}
