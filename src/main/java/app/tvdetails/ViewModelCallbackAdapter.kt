/*
 * Packs many two-argument callbacks into one function object. The kind fixed at construction picks
 * a branch of invoke, and that branch casts the stored receiver and both arguments to the types it
 * expects. Kinds 0–7 drive a TvDetailsViewModel. Kinds 8 and 9 drive a TorrentSessionManager, 10 a
 * TorrentStreamRegistry, 11 a SpanIndex, 12–14 a TorrentSession, and any other kind a
 * PieceMonitor. A kind paired with the wrong receiver or argument types fails with
 * ClassCastException only when invoked. Suspending branches take the caller's Continuation as
 * their second argument.
 */
package app.tvdetails

import android.util.Log
import androidx.lifecycle.viewModelScope
import content.HlsStreamState
import content.SourceStreamState
import content.TrackSelection
import engine.TorrentEngine
import events.sourceFallbackEvent
import events.swapRefusedEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import monitor.PieceMonitor
import org.tordelor.network.model.PlaybackEventRequest
import app.content.SourceExhaustion
import org.tordelor.torrent.libtorrent.SpanIndex
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.torrent.libtorrent.TorrentSessionManager
import org.tordelor.torrent.libtorrent.TorrentStreamRegistry
import org.tordelor.torrent.libtorrent.VideoData
import app.player.PlayerStop
import reporting.ReportSink
import streams.StreamHandle
import tracking.PieceSnapshot
import tracking.TrackedPiece

@OptIn(ExperimentalCoroutinesApi::class)
class ViewModelCallbackAdapter(val kind: Int, private val receiver: Any) : (Any?, Any?) -> Any? {

  /**
   * Only reorders the arguments, so view-model callbacks can be built with the view model first.
   */
  constructor(viewModel: TvDetailsViewModel, kind: Int) : this(kind, viewModel)

  /**
   * Returns Unit for side-effect branches and a Boolean for kind 1. Kind 11 and the default return
   * whatever their delegate returns. Suspending branches return either their result or the
   * coroutine suspension marker.
   */
  override fun invoke(arg1: Any?, arg2: Any?): Any? =
    when (kind) {
      0 -> {
        val audioTrack = arg1 as String?
        val subtitleTrack = arg2 as String?
        val viewModel = receiver as TvDetailsViewModel
        val loaded = viewModel.detailsState.value as? LoadedDetails
        // Nothing is recorded unless details are loaded, so a track change before loading is
        // dropped.
        if (loaded != null) {
          val item = loaded.item
          // The season is kept only while an episode is selected; otherwise the selection is
          // stored with a null season.
          val season = if (viewModel.selectedEpisode.value != null) viewModel.selectedSeason.value else null
          // The state changes synchronously before the save is launched, so observers see the new
          // tracks even if persistence is slow or fails.
          viewModel.trackSelection.value = TrackSelection(item.id, season, audioTrack, subtitleTrack)
          // Persisting runs on the IO dispatcher inside viewModelScope, so it is cancelled
          // together with the view model.
          viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
            viewModel.saveTrackSelection(item, audioTrack, subtitleTrack, season)
          }
        }
        Unit
      }
      // Decides whether an exhausted HLS URL starts a fallback; the returned Boolean tells the
      // caller whether this branch took over the failure.
      1 -> {
        val exhaustion = arg1 as SourceExhaustion
        val onFallback = arg2 as () -> Unit
        val viewModel = receiver as TvDetailsViewModel
        var handled = false
        val playbackId = exhaustion.playbackId
        val attempt = viewModel.hlsAttempt
        if (attempt != null) {
          val attemptId = attempt.id
          val hls = (viewModel.streamState.value as? HlsStreamState)?.stream
          // Every condition must hold: the stream is HLS, the exhaustion belongs to the current
          // playback and to this attempt, it is not permanent, its URL is one of the stream's, and
          // fallback is not blocked. Otherwise handled stays false.
          if (hls != null && playbackId == viewModel.currentPlaybackId.value && attemptId == playbackId &&
            !exhaustion.permanent && hls.urls.contains(exhaustion.url) && !viewModel.hlsFallbackBlocked
          ) {
            val session = viewModel.playerSession.value
            // A session that already carries a pending error, or an inactive player, leaves the
            // failure to the caller.
            if (session?.pendingError == null && viewModel.isPlayerActive.value) {
              // A repeat exhaustion after fallback has started counts as handled without launching
              // a second job.
              if (attempt.fallbackStarted) {
                handled = true
              } else {
                // Reuse the cached snapshot only if it belongs to this attempt.
                var snapshot = viewModel.hlsSnapshot?.takeIf { it.attemptId == attemptId }
                if (snapshot == null) {
                  val resolution = attempt.resolution
                  // A snapshot is built only from a resolution that finished normally, because
                  // getCompleted has no value to give for an unfinished or cancelled deferred.
                  snapshot = if (resolution.isCompleted && !resolution.isCancelled) {
                    HlsSnapshot(
                      attempt.id, attempt.resolution, attempt.episode?.id, hls, null,
                      resolution.getCompleted().second
                    )
                  } else {
                    null
                  }
                }
                // Fallback starts when no snapshot exists or pendingVariants still lists variants.
                // A snapshot with nothing pending leaves handled false.
                if (snapshot == null || TvDetailsViewModel.pendingVariants(attempt, snapshot).isNotEmpty()) {
                  handled = true
                  // Setting the flag before launching sends later exhaustions of this attempt into
                  // the early branch above.
                  attempt.fallbackStarted = true
                  viewModel.fallbackKinds.add("hls")
                  viewModel.fallbackJob = viewModel.launchJob {
                    viewModel.fallBackFromHls(attempt, hls, onFallback)
                  }
                }
              }
            }
          }
        }
        handled
      }
      2 -> {
        val position = (arg1 as Number).toLong()
        val duration = (arg2 as Number).toLong()
        val viewModel = receiver as TvDetailsViewModel
        // pendingStop is consumed once: it is read and cleared before progress is applied, and
        // lastStop is used when none was pending.
        val pending = viewModel.pendingStop
        viewModel.pendingStop = null
        viewModel.applyPlayerProgress(position, duration, false, pending ?: viewModel.lastStop)
        Unit
      }
      3 -> {
        val videoId = arg1 as String
        val extra = arg2 as String?
        val viewModel = receiver as TvDetailsViewModel
        val events = viewModel.playbackEvents
        val request = PlaybackEventRequest("view", videoId, extra)
        // The report is launched on the reporter's own scope, so this returns before anything is
        // sent.
        events.scope.launch { events.report(request) }
        Unit
      }
      4 -> {
        val position = (arg1 as Number).toLong()
        val duration = arg2 as Long?
        val viewModel = receiver as TvDetailsViewModel
        // Position and duration are remembered only while the player is active; a null duration is
        // stored as it is.
        if (viewModel.isPlayerActive.value) {
          viewModel.disposedDuration.set(duration)
          viewModel.disposedPosition.value = position
        }
        Unit
      }
      5 -> {
        (receiver as TvDetailsViewModel).recordSample((arg1 as Number).toLong(), (arg2 as Number).toLong())
        Unit
      }
      // Undoes a refused swap by returning to previousUrl. The first branch covers a refused URL
      // that belongs to the current HLS stream. The second covers a refused URL that is the active
      // direct handle.
      6 -> {
        val refusedUrl = arg1 as String
        val previousUrl = arg2 as String
        val viewModel = receiver as TvDetailsViewModel
        val details = viewModel.detailsState
        val history = viewModel.sourceHistory
        val streamState = viewModel.streamState
        val events = viewModel.uiEvents
        val title = viewModel.playerSession.value?.media?.primary?.item?.title ?: ""
        val hls = (streamState.value as? HlsStreamState)?.stream
        if (hls != null && hls.urls.contains(refusedUrl)) {
          // lastOrNull picks the most recent history entry for previousUrl, so a URL that was
          // played twice restores its latest source.
          val entry = history.lastOrNull { it.handle.uri.toString() == previousUrl }
          val contentId = (details.value as? LoadedDetails)?.item?.id
          val sourceTitle = entry?.source?.title
          // Without a history entry, its source title and a loaded content id there is nothing to
          // restore, so only a warning is logged.
          if (entry != null && sourceTitle != null && contentId != null) {
            Log.i("TvDetailsViewModel", "HLS swap refused by " + refusedUrl + "; back to " + previousUrl)
            viewModel.restoreSource(entry, contentId, null, null)
            val hlsSwitch = viewModel.hlsSwitch
            // A switch belonging to the current playback is resolved with false so its waiter
            // learns it failed; the pending swap and preloader target are cleared first.
            if (hlsSwitch != null && hlsSwitch.playbackId == viewModel.currentPlaybackId.value) {
              viewModel.fallbackKinds.add("hls")
              viewModel.pendingSwap = null
              viewModel.playerHost?.preloader?.target = null
              hlsSwitch.result.complete(false)
            } else {
              // Otherwise any active swap that included the refused URL is cancelled, and the user
              // is told about the fallback.
              viewModel.activeSwap?.takeIf { it.urls.contains(refusedUrl) }?.let { viewModel.cancelSwap(it, false) }
              events.tryEmit(sourceFallbackEvent(title, null, sourceTitle, false))
            }
          } else {
            Log.w(
              "TvDetailsViewModel",
              "HLS swap refused by " + refusedUrl + ", but there is no way back to " + previousUrl
            )
          }
        } else {
          // This branch acts only when the refused URL is the active handle's URI; any other URL
          // is ignored.
          val handle = viewModel.activeHandle?.takeIf { it.uri.toString() == refusedUrl }
          if (handle != null) {
            val source = (streamState.value as? SourceStreamState)?.source
            val lastHls = viewModel.lastHlsStream?.takeIf { it.urls.contains(previousUrl) }
            // Returning to the last HLS stream that contains previousUrl takes priority over
            // history and ends the branch early.
            if (lastHls != null) {
              Log.i("TvDetailsViewModel", "Source swap refused by " + refusedUrl + "; back to HLS " + previousUrl)
              viewModel.playHls(lastHls, handle)
              events.tryEmit(swapRefusedEvent(source, title))
              return Unit
            }
            val entry = history.lastOrNull { it.handle.uri.toString() == previousUrl }
            val entrySource = entry?.source
            val contentId = (details.value as? LoadedDetails)?.item?.id
            if (entry != null && entrySource != null && contentId != null) {
              // For the swap target URL, retrySwap gets the first chance; the restore below runs
              // only for a non-target URL or when retrySwap returns false.
              if (refusedUrl != viewModel.swapTargetUrl || !viewModel.retrySwap(contentId, entry, handle, source?.id)) {
                Log.i("TvDetailsViewModel", "Source swap refused by " + refusedUrl + "; back to " + previousUrl)
                viewModel.restoreSource(entry, contentId, handle, null)
                val sourceId = source?.id
                // A pending swap is completed with the restored handle only when it belongs to the
                // current source id; a null source id never matches.
                val pendingSwap = viewModel.pendingSwap?.takeIf { sourceId != null && it.sourceId == sourceId }
                if (pendingSwap != null) {
                  viewModel.completeSwap(pendingSwap, entry.handle, entrySource.id)
                } else {
                  viewModel.activeSwap?.takeIf { it.urls.contains(refusedUrl) }?.let { viewModel.cancelSwap(it, false) }
                  events.tryEmit(swapRefusedEvent(source, entrySource.title))
                }
              }
            } else {
              Log.w(
                "TvDetailsViewModel",
                "Source swap refused by " + refusedUrl + ", but there is no way back to " + previousUrl
              )
            }
          }
        }
        Unit
      }
      7 -> {
        val stop = arg1 as PlayerStop
        val saveProgress = arg2 as Boolean
        val viewModel = receiver as TvDetailsViewModel
        if (saveProgress) {
          val duration = stop.durationMs
          // Progress is applied only for a positive duration.
          if (duration > 0L) {
            viewModel.applyPlayerProgress(stop.positionMs, duration, true, viewModel.lastStop)
          }
        }
        val handle = viewModel.activeMediaHandle()
        if (handle != null) {
          handle.stop()
          // A resume point is written only while lastStop is null.
          if (viewModel.lastStop == null) {
            val position = stop.positionMs
            val duration = stop.durationMs
            // Nearly finished playback is not saved as a resume point.
            if (duration <= 0L || !(position.toFloat() / duration >= 0.95f)) {
              handle.saveResumePosition(position, stop.audioTrack, stop.subtitleTrack)
            }
          }
        }
        Unit
      }
      8 -> {
        val session = arg1 as TorrentSession
        (arg2 as Number).toLong()
        val manager = receiver as TorrentSessionManager
        val tracker = manager.pieceTracker
        val sequential = manager.settings.sequential
        var snapshot: PieceSnapshot? = null
        // The snapshot is built under the tracker's lock only when the current request still
        // matches its torrent's generation and an open active peer with the same id and address.
        synchronized(tracker) {
          val current = tracker.current
          if (current != null) {
            val request = current.first
            val torrent = tracker.torrents[request.target.torrentId]
            if (torrent != null) {
              val generation = torrent.generation
              if (generation != null && generation == request.target.generation) {
                val peer = tracker.activePeer
                if (peer != null && !peer.closed && peer.id == request.peer.id && peer.address == current.second) {
                  val progress = tracker.progressOf(torrent)
                  // The nested lock is on the same monitor and is reentrant. coerceAtLeast keeps
                  // the idle time at zero if the clock reads earlier than the request start.
                  val idleMs = synchronized(tracker) {
                    (tracker.now() - request.startedAt).coerceAtLeast(0L)
                  }
                  val stats = request.stats.copy(
                    downloadedBytes = progress.downloadedBytes,
                    totalBytes = torrent.size,
                    bufferedBytes = maxOf(progress.bufferedBytes, progress.readaheadBytes),
                    verifiedBytes = progress.verifiedBytes,
                    peerRate = progress.peerRate,
                    behind = tracker.bufferTarget > progress.readableBytes(torrent.size),
                    torrentCount = tracker.torrents.size,
                    sequential = sequential,
                    idleMs = idleMs
                  )
                  // Only peers other than the torrent's origin and the active peer count as
                  // alternatives.
                  val hasOtherPeers = tracker.peers.values.any {
                    it.address != torrent.origin && it.address != peer.address
                  }
                  snapshot = PieceSnapshot(request, stats, torrent.metadata.infoHash, progress, hasOtherPeers, tracker.epoch)
                }
              }
            }
          }
        }
        val taken = snapshot
        if (taken != null) {
          val request = taken.request
          if (request.target.torrentId == session.torrentId) {
            manager.streams[request.peer.id]
          }
        }
        Unit
      }
      9 -> {
        val manager = receiver as TorrentSessionManager
        val video = arg1 as VideoData
        // If the hook finishes without suspending, its result is returned directly; otherwise the
        // suspension marker is returned and the continuation is resumed later.
        suspend<Any?> { manager.waitForTorrentCompleteHook(video) }
          .startCoroutineUninterceptedOrReturn(arg2 as Continuation<Any?>)
      }
      10 -> {
        val handle = arg1 as StreamHandle
        val ready = arg2 as Boolean
        val registry = receiver as TorrentStreamRegistry
        synchronized(registry.lock) {
          // Every entry whose ready waiter holds this handle is signalled, not just the first one
          // found.
          for (entry in registry.entries.values) {
            val waiter = entry.readyWaiter?.takeIf { it.handle == handle }
            if (waiter != null) {
              // ready is written under the waiter's lock only while the result is incomplete, so a
              // waiter that already finished keeps its earlier flag.
              synchronized(waiter) {
                if (!waiter.result.isCompleted) {
                  waiter.ready = ready
                }
              }
              waiter.result.complete(ready)
            }
          }
        }
        Unit
      }
      11 ->
        (receiver as SpanIndex).hasDataInSpans(arg1 as String, arg2 as List<*>)
      12 -> {
        val session = receiver as TorrentSession
        val index = (arg1 as Number).toInt()
        // Same pattern as kind 9: the caller's continuation receives the piece wait's outcome.
        suspend<Any?> { session.awaitPiece(index) }
          .startCoroutineUninterceptedOrReturn(arg2 as Continuation<Any?>)
      }
      13 -> {
        val session = receiver as TorrentSession
        val offset = (arg1 as Number).toLong()
        suspend<Any?> { session.waitForOffset(offset) }
          .startCoroutineUninterceptedOrReturn(arg2 as Continuation<Any?>)
      }
      14 -> {
        val session = receiver as TorrentSession
        val engine = arg1 as TorrentEngine
        suspend<Any?> { session.saveEngine(engine) }
          .startCoroutineUninterceptedOrReturn(arg2 as Continuation<Any?>)
      }
      else ->
        (receiver as PieceMonitor).report(arg1 as TrackedPiece, arg2 as ReportSink)
    }
}
