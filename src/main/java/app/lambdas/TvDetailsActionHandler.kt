/*
 * Turns argument-less function references into calls by switching on an integer kind. Each kind
 * casts the stored receiver to one type and runs one action on it: focus-tree upkeep, update
 * install steps, retries, or playback and episode navigation on TvDetailsViewModel. invoke is the
 * single entry point, and most kinds return Unit. Kind 0 drains the receiver's pending focus sets
 * in a fixed order using the private tree walkers further down. The companion supplies the name
 * and JVM signature strings that j_2 is built with.
 */
package app.lambdas

import app.lambdas.a0_2
import app.lambdas.c_2
import app.lambdas.d_2
import app.lambdas.f_2
import app.lambdas.m_2
import app.lambdas.q
import android.util.Log
import androidx.lifecycle.n0_2
import app.anime.Episode
import app.anime.HlsStream
import app.anime.PlaybackProgress
import app.anime.Series
import account.SectionCatalogViewModel
import app.tordelor.fetch.FetchCoroutine
import app.install.TvUpdateUiState
import app.install.UpdateAvailable
import app.install.UpdateDownloaded
import app.install.UpdateDownloading
import app.install.UpdateIdle
import app.install.UpdateInstalling
import app.install.UpdatePreparing
import app.install.UpdateReady
import app.install.UpdateScreenActions
import app.install.UpdateVerifying
import app.player.FlagState
import app.player.PlayerCache
import app.retry.RetryController
import app.tvdetails.AutoplayInfo
import app.tvdetails.DismissedState
import app.tvdetails.EpisodePredicate
import app.tvdetails.RefreshStreamTask
import app.tvdetails.Success
import app.tvdetails.TvDetailsAction
import app.tvdetails.TvDetailsViewModel
import app.tasks.TvSuspendWorker
import b.y_2
import j.e0
import kotlin.jvm.internal.j_2
import org.tordelor.torrent.libtorrent.EpisodeLookup
import kotlinx.coroutines.launch

/** Bound function references without arguments; [kind] selects the target. */
class TvDetailsActionHandler(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : j_2(arity, flags, owner, receiver, name, signature), Function0<Any?> {
    /**
     * Builds a zero-arity reference with flags 0, owned by TvDetailsViewModel, whose name and
     * signature strings come from kind through the companion.
     */
    constructor(viewModel: TvDetailsViewModel, kind: Int) : this(
        0, viewModel, TvDetailsViewModel::class.java, nameOf(kind), signatureOf(kind), 0, kind,
    )

    /**
     * The receiver must be the type that its kind casts to. A mismatch throws ClassCastException.
     * Only kinds 0, 13 and 28 return something other than Unit from their call.
     */
    override fun invoke(): Any? {
        val receiver = receiver
        when (kind) {
            0 -> return runFocusTree(receiver as f_2)
            // m.c runs only when m.f reports Inactive; any other focus state makes this kind do
            // nothing.
            1 -> { val m = receiver as m_2; if (m.f.D0() == a1.y_2.Inactive) { m.c.invoke() }; return Unit }
            2, 3 -> { (receiver as y_2).e(); return Unit }
            4 -> { (receiver as UpdateScreenActions).manager.download(); return Unit }
            5 -> { (receiver as UpdateScreenActions).manager.install(); return Unit }
            // This kind picks its step from the current update phase. An available update is
            // downloaded, a downloaded or ready one is installed, and an in-progress one is reset
            // to idle. Installing and idle phases are left alone, and any other phase throws.
            6 -> {
                val a = (receiver as UpdateScreenActions).manager
                when (val b = (a.state.getValue() as TvUpdateUiState).phase) {
                    is UpdateAvailable -> a.download()
                    is UpdateDownloaded, UpdateReady -> a.install()
                    is UpdateDownloading, UpdatePreparing, is UpdateVerifying -> {
                        // The phase is read again under the lock because it may have moved on
                        // between the first read and taking the lock. Only a phase that is still
                        // in progress gets reset.
                        synchronized(a.lock) {
                            val b2 = (a.state.getValue() as TvUpdateUiState).phase
                            if (b2 is UpdateDownloading || b2 is UpdatePreparing || b2 is UpdateVerifying) {
                                val flow = a.state
                                // The loop keeps re-reading and retrying k with a copy whose phase
                                // is UpdateIdle until k accepts it, so a concurrent write between
                                // the read and the swap is not overwritten.
                                do {
                                    val value = flow.getValue()
                                } while (!flow.k(value, (value as TvUpdateUiState).copy(phase = UpdateIdle)))
                            }
                        }
                    }
                    UpdateInstalling, UpdateIdle -> {}
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
            7, 8 -> { (receiver as RetryController).retry(); return Unit }
            9 -> { (receiver as SectionCatalogViewModel).refresh(true); return Unit }
            10 -> { (receiver as FlagState).refresh(true); return Unit }
            // Both the cache and its entries map are cleared.
            11 -> { val r = receiver as PlayerCache; r.clear(); r.entries.clear(); return Unit }
            12 -> { (receiver as TvDetailsViewModel).retry(); return Unit }
            13 -> return (receiver as TvDetailsViewModel).postSeekScrubPosition()
            14 -> {
                val r = receiver as TvDetailsViewModel
                val list = r.activeSwaps
                // Nothing happens while a fallback source exists.
                if (r.fallbackSource == null) {
                    r.awaitingReload = true
                    r.resetSelection()
                    // Every swap handle is closed before the list is emptied, so no handle is
                    // dropped while still open.
                    for (index in 0 until list.size) list[index].handle.close()
                    list.clear()
                    val current = r.currentItem
                    // When the current item's name text equals errorMessage, the session is reset
                    // and the screen stays. Otherwise the display name is recomputed and the
                    // revision is bumped.
                    if (current != null && current.getName2().toString() == r.errorMessage) {
                        Log.i("TvDetailsViewModel", "Show ended on ${current.getName2()}; closing its session, the screen stays")
                        r.resetSession()
                    } else {
                        r.updateDisplayName()
                        r.incrementRevision()
                    }
                }
                return Unit
            }
            15 -> {
                val r = receiver as TvDetailsViewModel
                // The pending and stalled flags are cleared only when the selection's source is
                // the very same object (===) as the active source.
                r.currentSelection?.takeIf { s -> s.source === r.getActiveSource() }?.apply { this.pending = false; this.stalled = false }
                // readyJob gets e(null) and is then nulled, so a later ready signal starts from an
                // empty field.
                r.readyJob?.e(null)
                r.readyJob = null
                // currentItem is adopted as currentSource4 only if it is identical to the active
                // source.
                r.currentItem?.takeIf { a -> a === r.getActiveSource() }?.let { r.currentSource4 = it }
                r.getActiveSource()?.checkHealth()
                r.cancelTimers()
                return Unit
            }
            16 -> {
                val r = receiver as TvDetailsViewModel
                (r.uiState.getValue() as? Success)?.item?.let { item -> n0_2.j(r).launch(block = TvSuspendWorker(r, item, null, 29)) }
                return Unit
            }
            17 -> {
                val r = receiver as TvDetailsViewModel
                val state = r.uiState
                // Both early returns leave cacheJob2 untouched when there is no loaded item to
                // refresh.
                val state2 = state.getValue() as? Success ?: return Unit
                val refreshItem = state2.item ?: return Unit
                val seasonValue = r.availabilityFlowHolder.getValue() as Episode?
                val seasonToken = seasonValue?.id
                val refreshPositionMs = (r.elapsedMsState.getValue() as Number).toLong()
                // The quality node is taken from the current HLS source's stream info. If that is
                // absent or the source is not HLS, it falls back to the stream info of the Success
                // state.
                val qualityNode = (r.currentSourceState.getValue() as? HlsStream)?.streamInfo?.let { info -> info.nodes.firstOrNull() as String? }
                    ?: (state.getValue() as? Success)?.streamInfo?.let { info -> info.nodes.firstOrNull() as String? }
                val streamInfo = qualityNode
                // The old job gets e(null) before being overwritten, so the field only holds the
                // newest refresh launch.
                r.cacheJob2?.e(null)
                r.cacheJob2 = TvDetailsViewModel.launchTracked(r, null, RefreshStreamTask(seasonValue, r, refreshItem, seasonToken, refreshPositionMs, streamInfo, null), 3)
                return Unit
            }
            18 -> {
                val r = receiver as TvDetailsViewModel
                // The next episode is first searched among the current episode's siblings using
                // EpisodePredicate on its number. Only when no sibling matches does the code fall
                // back to asking EpisodeLookup for the next number within the active season of the
                // Series.
                val currentEpNext = r.availabilityFlowHolder.getValue() as Episode? ?: return Unit
                // Resume state is captured once, before either branch, so both the sibling path
                // and the fetch path carry the same position.
                val resumePosition = r.captureResumeState()
                val siblingsNext = ab.l_2.C(r.seasonEpisodes.getValue() as List<*>?, currentEpNext)
                val nextCandidate = siblingsNext?.let { list -> o7.g_2.L(list, EpisodePredicate(currentEpNext.number, 0)) as Episode? }
                if (nextCandidate != null) TvDetailsViewModel.enterState(r, nextCandidate, resumePosition, 14)
                else {
                    val series = (r.uiState.getValue() as? Success)?.item as? Series ?: return Unit
                    val activeSeason = (r.episodeNumber.getValue() as Number).toInt()
                    val nextEpNumber = EpisodeLookup.nextEpisodeNumber(series, activeSeason) ?: return Unit
                    // The previous playJob gets e(null) before a new FetchCoroutine launch
                    // replaces it.
                    r.playJob?.e(null)
                    mb.a_2.i
                    pc.j0_2.x()
                    r.playJob = n0_2.j(r).launch(kotlin.coroutines.EmptyCoroutineContext, block = FetchCoroutine(r, series, nextEpNumber, resumePosition, null, 4))
                }
                return Unit
            }
            19 -> {
                val r = receiver as TvDetailsViewModel
                val currentEpPrev = r.availabilityFlowHolder.getValue() as Episode? ?: return Unit
                val siblingsPrev = ab.l_2.C(r.seasonEpisodes.getValue() as List<*>?, currentEpPrev)
                // N is given the current episode's number as its index, and the returned entry is
                // entered only when it is non-null; no fetch fallback exists for the previous
                // direction.
                val prev = siblingsPrev?.let { list ->
                    val index = currentEpPrev.number
                    o7.g_2.N(index, list) as Episode?
                }
                if (prev != null) TvDetailsViewModel.enterState(r, prev, r.captureResumeState(), 14)
                return Unit
            }
            20 -> {
                val r = receiver as TvDetailsViewModel
                // A region block returns before either progress field is written or a reload
                // starts.
                if (r.checkRegionBlocked()) return Unit
                r.lastPositionMs.l((r.playbackProgress.getValue() as PlaybackProgress?)?.positionMs)
                r.durationMs.l((r.playbackProgress.getValue() as PlaybackProgress?)?.durationMs)
                r.reloadCurrentEpisode()
                return Unit
            }
            21 -> { TvDetailsAction(receiver as TvDetailsViewModel, 0).invoke(); return Unit }
            22 -> {
                val r = receiver as TvDetailsViewModel
                val deadSwarm = r.deadSwarmState
                // The current playing flag comes from the first source that applies. If a dead
                // swarm exists, its closed flag is used. With neither an active playback nor a
                // rescue, autoAdvance2 is used. Otherwise playing is the negation of pausedFlow.
                // Example: an active playback with pausedFlow true gives playing false, so
                // setPlaying(true) is called.
                val playing = if (deadSwarm != null) deadSwarm.closed
                    else if (r.activePlayback == null && r.activeRescue == null) r.autoAdvance2.getValue() as Boolean
                    else !(r.pausedFlow.getValue() as Boolean)
                r.setPlaying(!playing)
                return Unit
            }
            23 -> { val r = receiver as TvDetailsViewModel; r.durationMs.l(null); r.lastPositionMs.l(null); return Unit }
            24 -> { (receiver as TvDetailsViewModel).exitFullscreen(); return Unit }
            // Kinds 25 and 27 revoke sync with the reason "dismissed" before marking the episode
            // dismissed and ended. Kind 26 skips the revoke and exits fullscreen instead.
            25, 27 -> { val r = receiver as TvDetailsViewModel; r.revokeSync("dismissed"); r.episodeState.m(null, DismissedState); r.ended = true; return Unit }
            26 -> { val r = receiver as TvDetailsViewModel; r.episodeState.m(null, DismissedState); r.ended = true; r.exitFullscreen(); return Unit }
            28 -> return (receiver as TvDetailsViewModel).isHls
            else -> {
                // Every kind not listed above lands here. onPlaybackResolved runs only for an
                // AutoplayInfo that is shown and not dismissed.
                val r = receiver as TvDetailsViewModel
                val info = r.bufferState2.getValue() as AutoplayInfo?
                if (info != null) if (info.shown && !info.dismissed) {
                    r.onPlaybackResolved(info)
                }
                return Unit
            }
        }
    }

    /** Applies pending focus invalidations: properties, event and target nodes in turn. */
    private fun runFocusTree(receiver: f_2) {
        // Processing runs in three passes: properties nodes, then event nodes, then target nodes.
        // The order matters because the first pass adds targets to targetNodes, and the event pass
        // checks that set.
        val inactive = a1.y_2.Inactive
        val eventNodes = receiver.d
        val changedTargets = receiver.f
        val targetNodes = receiver.c
        val propertiesNodes = receiver.e
        // Only attached properties nodes (h.t) contribute their focus targets to targetNodes.
        forEachElement(propertiesNodes) { element ->
            val node = (element as q) as v0.n_2
            if (node.h.t) {
                visitFocusTargets(node) { target -> targetNodes.a(target) }
            }
        }
        propertiesNodes.b()
        // A detached event node is set to Inactive. An attached one whose targets are all outside
        // targetNodes gets its state straight away. If any target is pending, that target goes
        // into changedTargets and the state update is deferred to the target pass.
        forEachElement(eventNodes) { element ->
            val eventNode = element as c_2
            val node = eventNode as v0.n_2
            if (!node.h.t) {
                eventNode.X(inactive)
            } else {
                var focusTarget: a0_2? = null
                var requiresUpdate = true
                var hasMultipleTargets = false
                visitFocusTargets(node) { target ->
                    if (focusTarget != null) {
                        hasMultipleTargets = true
                    }
                    if (targetNodes.c(target)) {
                        changedTargets.a(target)
                        requiresUpdate = false
                    }
                    focusTarget = target
                }
                if (requiresUpdate) {
                    // With several targets the state is computed by d_2.o. With exactly one
                    // target, that target's D0 is used, and with none the state is Inactive.
                    eventNode.X(if (hasMultipleTargets) d_2.o(eventNode) else focusTarget?.D0() ?: inactive)
                }
            }
        }
        eventNodes.b()
        forEachElement(targetNodes) { element ->
            val target = element as a0_2
            // Each attached target is refreshed through G0. d_2.A is called when its D0 changed or
            // when the event pass flagged it. Example: D0 unchanged but flagged gives one call.
            if (target.t) {
                val previous = target.D0()
                target.G0()
                if (previous != target.D0() || changedTargets.c(target)) {
                    d_2.A(target)
                }
            }
        }
        targetNodes.b()
        changedTargets.b()
        // After all sets are cleared, receiver.b runs. Sets that are not empty afterwards were
        // refilled during processing, and each one is reported through pc.m_2.u.
        receiver.b.invoke()
        if (!propertiesNodes.g()) { pc.m_2.u("Unprocessed FocusProperties nodes") }
        if (!eventNodes.g()) { pc.m_2.u("Unprocessed FocusEvent nodes") }
        if (!targetNodes.g()) { pc.m_2.u("Unprocessed FocusTarget nodes") }
    }

    /** Walks the occupied slots of the set's metadata groups. */
    private inline fun forEachElement(set: e0, action: (Any?) -> Unit) {
        val elements = set.b
        val metadata = set.a
        // Every metadata entry is one 64-bit group covering 8 element slots. lastIndex is size
        // minus 2, so a metadata array of size 3 gives groups 0 and 1.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slot = metadata[i]
                // Groups that fail the mask test are skipped without examining their bytes.
                if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // count is 8 for every group before lastIndex and 7 for the group at
                    // lastIndex. At i equal to lastIndex, (0).inv() is -1, and -1 ushr 31 is 1, so
                    // 8 − 1 = 7.
                    val count = 8 - ((i - lastIndex).inv() ushr 31)
                    for (j in 0 until count) {
                        // A low byte below 128 marks an occupied slot. For example, group 2, byte
                        // 3 maps to element index 19.
                        if ((slot and 0xffL) < 128L) {
                            action(elements[(i shl 3) + j])
                        }
                        slot = slot shr 8
                    }
                    // A short group can only be the one at lastIndex, so the walk ends there.
                    if (count != 8) {
                        break
                    }
                }
                if (i == lastIndex) {
                    break
                }
                i++
            }
        }
    }

    /** Visits the focus targets of the node itself, then the first ones below each child branch. */
    private inline fun visitFocusTargets(node: v0.n_2, action: (a0_2) -> Unit) {
        // The node's own delegate chain is visited before the attachment check, so its targets are
        // reported even when the check below then throws.
        forEachFocusTargetDelegate(node.h, action)
        val self = node.h
        if (!self.t) {
            throw IllegalStateException("visitChildren called on an unattached node")
        }
        // The explicit stack starts with 16 slots, and branches are popped from its end, giving a
        // depth-first walk.
        val branches = l0.e_2(arrayOfNulls<v0.n_2>(16))
        val child = self.m
        if (child == null) {
            pb.a_2.b(branches, self)
        } else {
            branches.c(child)
        }
        while (branches.m()) {
            val branch = branches.o(branches.j - 1)
            // A branch whose k lacks bit 0x400 is expanded through pb.a_2.b rather than scanned.
            if ((branch.k and 0x400) == 0) {
                pb.a_2.b(branches, branch)
                continue
            }
            // Along the m chain the walk stops at the first node whose j_3 has the bit, so nothing
            // beyond it on that chain is visited.
            var current: v0.n_2? = branch
            while (current != null) {
                if ((current.j_3 and 0x400) != 0) {
                    forEachFocusTargetDelegate(current, action)
                    break
                }
                current = current.m
            }
        }
    }

    /** Visits focus targets reachable from [start] through delegating nodes. */
    private inline fun forEachFocusTargetDelegate(start: v0.n_2?, action: (a0_2) -> Unit) {
        var node: v0.n_2? = start
        var stack: l0.e_2<v0.n_2>? = null
        // A node that is an a0_2 is reported. A u1.k_2 node carrying bit 0x400 in j_3 is expanded
        // into its matching delegates, and anything else ends the current path.
        while (node != null) {
            if (node is a0_2) {
                action(node)
            } else if ((node.j_3 and 0x400) != 0 && node is u1.k_2) {
                var delegate: v0.n_2? = node.v
                var count = 0
                while (delegate != null) {
                    if ((delegate.j_3 and 0x400) != 0) {
                        count++
                        if (count == 1) {
                            node = delegate
                        } else {
                            if (stack == null) {
                                stack = l0.e_2(arrayOfNulls<v0.n_2>(16))
                            }
                            if (node != null) {
                                stack.c(node)
                                node = null
                            }
                            stack.c(delegate)
                        }
                    }
                    delegate = delegate.m
                }
                // A single matching delegate is followed in place without touching the stack. With
                // two matches A and B, A is first held as the current node, then pushed along with
                // B, so B is popped next and A after it.
                if (count == 1) {
                    continue
                }
            }
            // The next node is popped from the lazily created stack through pb.a_2.c.
            node = pb.a_2.c(stack)
        }
    }

    private companion object {
        private fun nameOf(kind: Int): String = when (kind) {
            13 -> "postSeekScrubPosition"
            14 -> "onShowEnded"
            15 -> "onPlaybackReady"
            16 -> "toggleWatchlist"
            17 -> "refreshStream"
            18 -> "skipToNextEpisode"
            19 -> "skipToPreviousEpisode"
            20 -> "resumePlayback"
            21 -> "resumeSeriesPlayback"
            22 -> "togglePlayPause"
            23 -> "consumeResumePosition"
            24 -> "exitFullscreen"
            25 -> "cancelAutoplay"
            26 -> "dismissAutoplayStop"
            27 -> "cancelAutoplay"
            28 -> "swapRefusesOtherCut"
            29 -> "continueWithoutDisk"
            else -> "retry"
        }

        /**
         * Signatures are JVM method descriptors: ()V means no value, ()Z a boolean, and
         * ()Ljava/lang/Long; a boxed Long. These match kinds 28 and 13, the only
         * TvDetailsViewModel kinds whose invoke returns a value.
         */
        private fun signatureOf(kind: Int): String = when (kind) {
            13 -> "postSeekScrubPosition()Ljava/lang/Long;"
            14 -> "onShowEnded()V"
            15 -> "onPlaybackReady()V"
            16 -> "toggleWatchlist()V"
            17 -> "refreshStream()V"
            18 -> "skipToNextEpisode()V"
            19 -> "skipToPreviousEpisode()V"
            20 -> "resumePlayback()V"
            21 -> "resumeSeriesPlayback()V"
            22 -> "togglePlayPause()V"
            23 -> "consumeResumePosition()V"
            24 -> "exitFullscreen()V"
            25 -> "cancelAutoplay()V"
            26 -> "dismissAutoplayStop()V"
            27 -> "cancelAutoplay()V"
            28 -> "swapRefusesOtherCut()Z"
            29 -> "continueWithoutDisk\$tv_release()V"
            else -> "retry()V"
        }
    }
}
