/*
 * Turns one-argument calls into calls on a bound receiver, with the target chosen by an integer
 * variant fixed when the object is built. The general constructor passes arity, receiver, owner,
 * name and signature to the superclass. The shorter constructors fix these values for a
 * TvDetailsViewModel callback or for StorageSpaceCalculator.fileBytes. Each invoke casts the
 * stored receiver and the argument to the types its variant expects, forwards the call, and
 * returns either Unit or the forwarded result. Only variant 1 has logic of its own: it handles a
 * playback rebuffer for the TV details screen.
 */
package app.tvdetails

import app.anime.TorrentStream
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import app.cache2.AppContext
import app.cache2.AppTaskCoroutine
import app.cache2.StorageSpaceCalculator
import app.cache3.EntryFacts
import app.cache3.PieceIndexSet
import app.cache3.PollInfo
import app.downloads.DownloadState
import app.downloads.DownloadViewModel
import app.downloads.SelectedDownload
import app.filegrid.SearchPending
import app.filegrid.SearchViewModel
import app.home.HomeViewModel
import app.navigation.Screen
import app.player.PlayerStop
import org.libtorrent4j.TorrentHandle
import app.torrent2.MemoryCacheLimit
import app.torrent2.TorrentEpochState
import app.torrent2.TorrentStatus
import app.ui.ContentUtils
import app.ui.toDownloadUiModel
import java.io.File
import org.tordelor.torrent.libtorrent.PieceBitfield
import org.tordelor.torrent.libtorrent.PieceBitmap
import org.tordelor.torrent.libtorrent.QuotaPermit
import org.tordelor.torrent.libtorrent.TicketCache
import org.tordelor.torrent.libtorrent.TorrentRegistry
import org.tordelor.torrent.libtorrent.TorrentResumeTask
import org.tordelor.torrent.libtorrent.TorrentSession
import kotlinx.coroutines.launch

/**
 * Bound function reference whose target member is picked by [variant].
 */
class DelegatedFunction : kotlin.jvm.internal.j_2, Function1<Any?, Any?> {

    /**
     * Selects the invoke branch; any value outside 0..28, including negatives, falls to the final
     * PieceBitmap.hasPiece branch.
     */
    val variant: Int

    constructor(
        arity: Int,
        bound: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        variant: Int,
    ) : super(arity, flags, owner, bound, name, signature) {
        this.variant = variant
    }

    /**
     * i1 sets both the recorded member name and the branch that invoke runs, so i1 = 1 gives
     * onPlaybackRebuffer and any other value gives onPlayerStop.
     */
    constructor(c6: TvDetailsViewModel, i1: Int) : super(
        1,
        0,
        TvDetailsViewModel::class.java,
        c6,
        if (i1 == 1) "onPlaybackRebuffer" else "onPlayerStop",
        if (i1 == 1) "onPlaybackRebuffer(Z)V" else "onPlayerStop(Lorg/tordelor/tv/ui/components/PlayerStop;)V",
    ) {
        variant = i1
    }
    /**
     * Fixes the variant at 21, so invoke reads file sizes through fileBytes; variants 14 and 22
     * take the same path.
     */
    constructor(c3: StorageSpaceCalculator) : super(1, 0, StorageSpaceCalculator::class.java, c3, "fileBytes", "fileBytes(Ljava/io/File;)J") {
        variant = 21
    }
    /**
     * A receiver or argument of the wrong type fails its cast with ClassCastException before any
     * member is called.
     */
    override operator fun invoke(value: Any?): Any? {
        val v0: Any?
        @Suppress("UNCHECKED_CAST")
        when (variant) {
            0 -> {
                val stop = value as PlayerStop
                val receiver = this.receiver as TvDetailsViewModel
                receiver.onPlayerStop(stop)
                v0 = Unit
            }
            1 -> {
                val rebuffer = value as Boolean
                val receiver = this.receiver as TvDetailsViewModel
                val z = receiver.currentSourceState.value is TorrentStream
                val torrent = receiver.getActiveSource()
                val selection = if (torrent != null) receiver.findSelection(torrent) else null
                // Nothing happens unless the current source is a TorrentStream or a selection
                // exists for the active source; otherwise the call only returns Unit.
                if (z || selection != null) {
                    receiver.playbackLimiter.count = 0

                    // Cancel the running job if it is still active.
                    val heartbeat: kotlinx.coroutines.Job? = receiver.heartbeatJob
                    if (heartbeat != null) {
                        val isActive = heartbeat.b()

                        if (isActive) {
                            heartbeat.e(null)
                            // deadSwarmJob is cleared only when it refers to the same job object,
                            // so a different dead-swarm job stays in place.
                            if (receiver.deadSwarmJob === heartbeat) receiver.deadSwarmJob = null
                            receiver.heartbeatJob = null
                            receiver.clearSubtitles()
                            val candidates = receiver.candidatesStateFlow
                            // Rereads the flow on each pass and retries until k accepts the copy
                            // built from that same value; a null state is written back as null.
                            while (true) {
                                val current = candidates.value
                                val state = current as CandidatesState?
                                if (candidates.k(current, if (state != null) CandidatesState.copyWith(state, null, null, null, null, null, null, 247) else null)) break
                            }
                        }
                    }

                    // A found selection takes precedence: it is marked as rebuffering and handed
                    // to handlePostSeek, and the poll and exit-check steps below are skipped.
                    if (selection != null) {
                        selection.rebuffering = true
                        receiver.handlePostSeek(selection)
                    } else if (!rebuffer && z) {
                        // Record this poll in the tracker's history.
                        val play = receiver.progressTracker
                        if (play != null) { play.recentPolls.addLast(play.lastPollTime); play.droppedPolls++ }

                        // Any missing handle, item, Success state, content id or MemoryCacheLimit
                        // ends this block without effect.
                        receiver.progressTracker?.let { play ->
                            val resume = receiver.torrentHandle ?: return@let
                            val item = receiver.currentItem ?: return@let
                            val present = receiver.uiState.value as? Success ?: return@let
                            val content = present.content ?: return@let
                            val contentId = content.id ?: return@let
                            val session = resume.session
                            val bound = session?.bound
                            val trace = bound as? MemoryCacheLimit ?: return@let
                            val frame = (item.getTracker().value as TorrentStatus).pollTime
                            // The tracker's current pollTime must equal the last poll recorded by
                            // the progress tracker; if it differs, the poll is logged as stale and
                            // no fact is built.
                            if (frame != play.lastPollTime) {
                                receiver.logPromptChange(true, "discarded: stale poll", frame)
                                return@let
                            }
                            val c1 = resume.retryCount
                            val facts = trace.pieceLengthBytes; val reader = trace.loaderRunBytes

                            // Builds a StoppedAhead fact only when every gate passes. For example,
                            // with lastPollTime 12000 and firstPlayMs 2000, session1 is 10000.
                            // shouldPlay(10000) must hold, starving must be null, retryCount must
                            // be below 10, lastPieceIndex must be at least 0, and loaderRunBytes
                            // must lie in [0, pieceLengthBytes). So 1,000,000 passes against
                            // 4,194,304, while a value exactly equal to pieceLengthBytes fails.
                            val a1 = run {
                                val start = play.firstPlayMs ?: return@run null
                                val session1 = play.lastPollTime - start
                                if (!play.shouldPlay(session1) || play.starving != null) return@run null
                                if (c1 == null || c1 >= 10 || play.lastPieceIndex < 0) return@run null
                                val readerBytes: Long = reader!!
                                if (!(0L <= readerBytes && readerBytes < facts)) return@run null
                                EntryFacts(PollInfo.StoppedAhead, null, play.lastEndMs, play.ratio, null, null, play.snapshot.position, session1)
                            }

                            a1?.let { u2 ->
                                receiver.applyEntryFacts(contentId, item, u2, false, frame)
                            }
                        }

                        // Launch the exit check without waiting for it.
                        run {
                            // Requires handle, item and tracker independently of the block above,
                            // so the exit check can start even when no fact was applied.
                            val resume = receiver.torrentHandle ?: return@run
                            val item = receiver.currentItem ?: return@run
                            val play = receiver.progressTracker ?: return@run
                            val frame = (item.getTracker().value as TorrentStatus).pollTime
                            androidx.lifecycle.n0_2.j(receiver).launch(block = ExitCheckCoroutine(receiver, resume, item, play, frame, null))
                        }
                    }
                }
                v0 = Unit
            }
            2 -> {
                // Any Number is accepted and truncated by toInt, so 3L becomes 3 and 2.9 becomes
                // 2.
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as TvDetailsViewModel
                val index = intValue
                v0 = receiver.handleIndex(index)
            }
            3 -> {
                val booleanValue = value as Boolean
                val receiver = this.receiver as HomeViewModel
                if (booleanValue) {
                    receiver.restartBannerRotation()
                } else {
                    val loadJob = receiver.loadJob
                    loadJob?.e(null)
                }
                v0 = Unit
            }
            4 -> {
                val query = value as String
                val receiver = this.receiver as HomeViewModel
                // The query string is passed to LoadCoroutine, and the result of the launch is
                // discarded.
                androidx.lifecycle.n0_2.j(receiver).launch(block = LoadCoroutine(receiver, query, null, 8))
                v0 = Unit
            }
            5 -> {
                val query = value as String
                val receiver = this.receiver as DownloadViewModel
                val entry = receiver.registry.repository.entries.value.firstOrNull { it.id == query }
                // Navigation happens only for an entry with this id whose download UI model
                // reports playable; unknown ids are ignored.
                if (entry != null && ContentUtils.toDownloadUiModel(entry).playable) {
                    receiver.controller.navigate(Screen.Viewer)
                }
                v0 = Unit
            }
            6 -> {
                val query = value as String
                val receiver = this.receiver as DownloadViewModel
                val flow = receiver.stateFlow
                // A new selection is recorded only while none is pending, and only for an entry
                // with a non-null infoHash; the copy is retried until k accepts it.
                if ((flow.value as DownloadState).pendingSelection == null) {
                    val entry = receiver.registry.repository.entries.value.firstOrNull { it.id == query }
                    if (entry != null) {
                        val stableKey = entry.infoHash
                        if (stableKey != null) {
                            while (true) {
                                val current = flow.value
                                if (flow.k(current, DownloadState.copyWith(current as DownloadState, null, null, SelectedDownload(query, stableKey, entry.subject.title), null, null, 27))) break
                            }
                        }
                    }
                }
                v0 = Unit
            }
            7 -> {
                val query = value as String
                val receiver = this.receiver as SearchViewModel
                val queryState = receiver.queryState
                // The query is always stored; results move to SearchPending only when W reports
                // false for it.
                queryState.m(null, query)

                if (!query.isBlank()) {
                    val resultsState = receiver.resultsState
                    resultsState.m(null, SearchPending)
                }

                v0 = Unit
            }
            8 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as PieceIndexSet
                val index = intValue
                v0 = receiver.contains(index)
            }
            9 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as Set<Int>
                val index = intValue
                v0 = receiver.contains(index)
            }
            10 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as Set<Int>
                val index = intValue
                v0 = receiver.contains(index)
            }
            11 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as Set<Int>
                val index = intValue
                v0 = receiver.contains(index)
            }
            12 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as TorrentResumeTask
                val i = intValue
                v0 = receiver.session.isPieceWanted3(i)
            }
            13 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as TorrentResumeTask
                val i = intValue
                v0 = receiver.session.isPieceWanted3(i)
            }
            14 -> {
                val file = value as File
                val receiver = this.receiver as StorageSpaceCalculator
                v0 = receiver.fileBytes(file)
            }
            15 -> {
                val c = value as kotlin.coroutines.Continuation<*>
                val receiver = this.receiver as AppContext
                val continuation = c
                // The argument is passed straight through to the call, and its return value
                // becomes the result of invoke.
                v0 = fa.t0_2.l(receiver.store.state, continuation)
            }
            16 -> {
                val c = value as kotlin.coroutines.Continuation<*>
                val receiver = this.receiver as AppContext
                val continuation = c
                v0 = (suspend { kotlinx.coroutines.withContext(receiver.dispatcher, AppTaskCoroutine(receiver, null, 5) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(continuation as kotlin.coroutines.Continuation<Any?>)
            }
            17 -> {
                val permit = value as QuotaPermit
                val receiver = this.receiver as TorrentRegistry
                val owner = permit.playback
                // Exactly one registered torrent must share the owner's pieceCount; none or
                // several give false. The match also needs TorrentEpochState options for this
                // owner, and every event must satisfy readyAheadBytes ≥ startNs − offsetBytes. For
                // example, startNs 5000 and offsetBytes 1000 require at least 4000.
                v0 = receiver.torrents.values.singleOrNull { t -> (t as TorrentSession).pieceCount == owner.pieceCount }
                    ?.let { torrent ->
                        val plan = (torrent as TorrentSession).options
                        if (plan !is TorrentEpochState) return@let false
                        plan.torrent == owner && plan.events.all { file -> file.readyAheadBytes >= plan.startNs - file.offsetBytes } }
                    ?: false
            }
            18 -> {
                val w = value as TorrentHandle
                val receiver = this.receiver as TicketCache
                // Under the cache lock, every ticket whose health equals this handle is marked
                // complete and receives T(Unit) on its readySignal.
                synchronized(receiver.lock) {
                    receiver.tickets.values.filter { armed -> armed.health == w }.forEach { armed -> armed.complete = true; armed.readySignal.T(Unit) }
                }
                v0 = Unit
            }
            19 -> {
                val w = value as TorrentHandle
                val receiver = this.receiver as TicketCache
                // Returns the reader of the first matching ticket with no failure, or null when
                // there is none.
                v0 = synchronized(receiver.lock) { receiver.tickets.values.firstOrNull { armed -> armed.health == w && armed.failure == null }?.peerState?.reader }
            }
            20 -> {
                val w = value as TorrentHandle
                val receiver = this.receiver as TicketCache
                v0 = receiver.findGroup(w)
            }
            21 -> {
                val file = value as File
                val receiver = this.receiver as StorageSpaceCalculator
                v0 = receiver.fileBytes(file)
            }
            22 -> {
                val file = value as File
                val receiver = this.receiver as StorageSpaceCalculator
                v0 = receiver.fileBytes(file)
            }
            23 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as PieceBitfield
                val i = intValue
                v0 = receiver.isSet(i)
            }
            24 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as Set<Int>
                val index = intValue
                v0 = receiver.contains(index)
            }
            25 -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as PieceBitmap
                val pieceIdx = intValue
                v0 = receiver.hasPiece(pieceIdx)
            }
            26 -> {
                // Unlike the Number branches, this cast accepts null and passes it to contains,
                // but a non-Int number such as a Long fails the cast.
                val integer = value as Int?
                val receiver = this.receiver as LinkedHashSet<Int?>
                v0 = receiver.contains(integer)
            }
            27 -> {
                val integer = value as Int?
                val receiver = this.receiver as LinkedHashSet<Int?>
                v0 = receiver.contains(integer)
            }
            28 -> {
                val integer = value as Int?
                val receiver = this.receiver as LinkedHashSet<Int?>
                v0 = receiver.contains(integer)
            }
            else -> {
                val intValue = (value as Number).toInt()
                val receiver = this.receiver as PieceBitmap
                val pieceIdx = intValue
                v0 = receiver.hasPiece(pieceIdx)
            }
        }
        // Branches that only act return Unit; lookup branches return the Boolean, size or object
        // produced by the receiver.
        return v0
    }
}
