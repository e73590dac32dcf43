/*
 * Decides, for one cache poll of the current torrent session, whether playback should hold for a
 * source swap, wait and re-resolve, or do nothing, and logs that verdict. run first drops polls
 * whose session, seek token or poll position no longer match the view model. It then builds at
 * most two replacement candidates from the playback snapshot. A fixed-order decision table yields
 * None, Hold or WaitState, and Quality seek mode takes its own branch. Unless forced, it logs a
 * swap plan and, when a current source id exists, calls swapPlayback for Hold or resolveAndPlay
 * for WaitState.
 */
package app.tvdetails

import android.util.Log
import app.anime.SeekMode
import app.cache3.AlreadyWaited
import app.cache3.EntryFacts
import app.cache3.Hold
import app.cache3.None
import app.cache3.NotWaited
import app.cache3.PollInfo
import app.cache3.PollSession
import app.cache3.Starvation
import app.cache3.WaitBlocked
import app.cache3.WaitState
import app.content.TorrentCandidateHolder
import app.content.buildTRacks
import app.content.queryItems
import app.content.sourceKey
import app.torrent2.TorrentSession
import kotlinx.coroutines.flow.first

/**
 * Logs the starvation verdict for one cache poll and, unless [forced],
 * applies the swap or resolve that the verdict calls for.
 */
class StarvationCheck(
    private val viewModel: TvDetailsViewModel,
    private val stream: TorrentSession,
    private val key: String,
    private val target: PollSession?,
    private val position: Long,
    private val seekToken: SeekToken,
    private val snapshot: EntryFacts,
    private val forced: Boolean,
) {
    suspend fun run() {
        val rate = snapshot.rateBps
        val entryVerdict = snapshot.entry
        // A null seek mode is kept here so the log can print "unset" while the decision itself
        // falls back to Speed.
        val requestedVmCall = viewModel.settingsRepository.settings.first().seekMode

        // ── Guards: the poll must still belong to the current session, seek and poll. ──
        if (stream !== viewModel.currentItem || !viewModel.isCurrentEpisode(key) || target !== viewModel.progressTracker) {
            viewModel.logPromptChange(applyToTracks = true, why = "discarded: session changed", position = position)
            return
        }
        // The seek token is also compared by identity, so any seek made after this poll began
        // discards it.
        if (viewModel.currentSelection !== seekToken) {
            viewModel.logPromptChange(applyToTracks = true, why = "discarded: cold seek", position = position)
            return
        }
        // The poll position must match both the tracker's latest poll and the target's
        // lastPollTime, and a null target is dropped here, so target is non-null below.
        if (stream.tracker.value.poll != position || (target == null) || (position != target.lastPollTime)) {
            val reason = "discarded: stale poll"
            viewModel.logPromptChange(applyToTracks = true, why = reason, position = position)
            return
        }

        // ── Read state, prep inputs. ──
        val vmCall = requestedVmCall ?: SeekMode.Speed
        // With no playback snapshot the candidate list is empty, which later steers non-Quality
        // modes to None("no target") instead of Hold.
        val playback = viewModel.createPlaybackSnapshot(stream)
        val rawQueues = playback?.let { state ->
            val sourceInfo = viewModel.currentSourceInfo()
            buildTRacks(
                queryItems(state, rate),
                sourceInfo,
                vmCall,
                state.excluded + listOfNotNull(state.currentSourceId),
            ).take(2)
        }.orEmpty()

        // ── Decide. ──
        val decision: Starvation = when {
            // The first matching branch wins, so forced, rescue, waiting, post-seek and switching
            // states all stop the decision before wait history is read.
            forced -> None("rate>=b")
            viewModel.fallbackSource != null -> None("rescue")
            viewModel.activePlayback != null -> None("waiting")
            viewModel.findSelection(stream) != null && vmCall != SeekMode.Quality -> None("post seek")
            viewModel.candidatesStateFlow.value?.pendingSourceId != null -> None("switching")
            else -> {
                val wantsQuality = vmCall == SeekMode.Quality
                val manual = viewModel.manualOverride
                val waits = viewModel.waitHistory
                // Outcome of earlier waits for this show.
                val waitCheck = when {
                    // For example, with waitCount 2, waiting false, clock 1000 and lastWaitEnd
                    // 800, the gap is 200, below 300, giving WaitBlocked("waited recently").
                    waits.waitCount == 0 -> NotWaited
                    waits.waiting -> WaitBlocked("waiting")
                    waits.clock - waits.lastWaitEnd < 300L -> WaitBlocked("waited recently")
                    entryVerdict == PollInfo.Trend -> WaitBlocked("trend after wait")
                    else -> AlreadyWaited
                }
                val empty = rawQueues.isEmpty()
                val choiceOpen = viewModel.cachePrompt != null || viewModel.promptPending
                // In Quality mode only a blocked wait or an open choice yields None, and
                // everything else becomes WaitState. Other modes need no earlier wait, no manual
                // override and a non-empty queue to reach Hold.
                when {
                    waitCheck is WaitBlocked -> None(waitCheck.reason)
                    waitCheck is AlreadyWaited && !wantsQuality -> None("waited this show")
                    choiceOpen -> None("choice open")
                    !wantsQuality && manual -> None("manual")
                    !wantsQuality && !empty -> Hold
                    !wantsQuality -> None("no target")
                    else -> WaitState
                }
            }
        }

        val priority = requestedVmCall?.name?.lowercase() ?: "unset"
        val applyToTracks = vmCall == SeekMode.Quality
        // Only a non-forced Quality-mode check can be blocked by a busy view model, and then the
        // log shows "none" with the pause reason.
        val promptBlocking = !forced && applyToTracks && viewModel.isBusy()
        val wouldLabel = if (promptBlocking) "none" else decision.label()
        val modeLabel = if (promptBlocking) viewModel.pauseReason() else decision.symbol()

        val transportLabel = stream.getEventSink().name.lowercase()
        val verdictLabel = entryVerdict.label

        Log.i(
            "TvDetailsViewModel",
            "Starvation entry: entry=$verdictLabel A=${EntryFacts.format(snapshot.aheadSeconds)} " +
                    "s=${EntryFacts.format(snapshot.requiredBps)} tau=${EntryFacts.format(snapshot.tau)} " +
                    "rate=${rate ?: "-"} b=${snapshot.bitrate ?: "-"} good=${snapshot.good} " +
                    "age=${snapshot.agePolls} mode=$transportLabel priority=$priority " +
                    "would=$wouldLabel why=$modeLabel",
        )

        // When an open prompt blocks a Quality-mode verdict, autoplay is turned on unless the tail
        // has stopped ahead.
        if (decision is None && decision.why == "choice open" && applyToTracks &&
            viewModel.cachePrompt != null && entryVerdict != PollInfo.StoppedAhead
        ) {
            viewModel.autoplay = true
        }

        // A forced check ends after the log line and applies nothing.
        if (!forced) {
            val current = viewModel.candidatesStateFlow.value
            val currentId = current?.currentSourceId
            val candidates = rawQueues.map { r ->
                val f = (r as? TorrentCandidateHolder)?.candidate?.fileSizeBytes ?: "?"
                "${sourceKey(r)}:$f"
            }
            Log.i(
                "TvDetailsViewModel",
                "Starvation swap plan: from=${currentId ?: "-"} fileBytes=${stream.remaining()}" +
                        " rate=${rate ?: "-"} queue=$candidates dryRun=false",
            )

            if (promptBlocking) {
                viewModel.logPromptChange(
                    applyToTracks = true,
                    why = "suppressed: ${viewModel.pauseReason()}",
                    position = position,
                )
                return
            }
            // contentId is cleared before the post-seek return, so every non-forced, non-blocked
            // run clears it.
            viewModel.contentId = null

            val earlyReturns = when (decision) {
                is None -> decision.why == "post seek"
                else -> false
            }
            if (earlyReturns) return

            // A StoppedAhead tail skips the staleness recheck and leaves the target's throttle
            // flags unchanged.
            val isTerminalTail = entryVerdict == PollInfo.StoppedAhead
            if (!isTerminalTail) {
                // Staleness gate: the poll must still be the session's latest.
                if (position != target.lastPollTime) return
                // The target's pause flags are copied from its growth-brake and paused state only
                // for polls that are still current.
                target.pauseThrottled = target.growthBraked
                target.cacheExhausted = target.paused
            }
            // Without a current source id there is nothing to swap from, so no action is taken.
            if (currentId != null) {
                when (decision) {
                    Hold -> {
                        val remaining = stream.remaining()
                        val availabilityCheck = TvDetailsViewModel.availabilityCheck(entryVerdict, false)
                        // Hold passes the remaining byte count and the queued candidates, with
                        // user promotion and user pick left null.
                        viewModel.swapPlayback(
                            key,
                            currentId,
                            remaining,
                            rawQueues,
                            true,
                            { currentSourceInfo, source ->
                                currentSourceInfo.selectMostPlayableSource()?.getAvailableSources()
                            },
                            false,
                            isUserPromoted = null,
                            availabilityCheck = availabilityCheck,
                            userPick = null,
                        )
                    }
                    WaitState -> viewModel.resolveAndPlay(stream, currentId, snapshot, mode = vmCall)
                    is None -> Unit
                }
            }
        }
    }
}
