/*
 * Takes each new torrent status poll for the shown session and updates its rate tracking. It
 * classifies the poll into a mark kept in a sliding time window and judges whether honest download
 * rates fall below the rate playback needs. It fits a trend to the buffered-ahead amount and
 * raises alerts through the view model. All running state lives in the view model, the
 * ExitResolver and the shared PollSession, so polls must arrive in order. Counters reset after
 * each facts summary, and each alert stays quiet while its handled flag is set.
 */
package app.tvdetails

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.anime.TorrentStream
import cache.AlertKind
import app.cache3.ExitResolver
import app.cache3.Facts
import app.cache3.MarkKey
import app.cache3.PollEstimate
import app.cache3.PollInfo
import app.cache3.PollSession
import cache.RateRequirement
import cache.RateSufficiency
import app.cache3.Starving
import app.cache3.TimedState
import cache.TrendPoint
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import limits.isLimitActive
import rate.RateTracker
import starvation.StarvationReading
import app.torrent2.TorrentSession
import app.torrent2.TorrentStatus

/**
 * The constructor arguments are shared mutable holders. lastValue drops repeated polls across
 * emissions, state receives cache limit data, and throttleState keeps windows, counters and alert
 * flags between polls.
 */
class StarvationMonitor(
    private val viewModel: TvDetailsViewModel,
    private val showId: String,
    private val lastValue: Ref.ObjectRef<Long?>,
    private val target: TorrentSession,
    private val state: ExitResolver,
    private val throttleState: PollSession,
) : FlowCollector<TorrentStatus> {
    override suspend fun emit(value: TorrentStatus) {
        // Polls that arrive after the user leaves this show, or while the stream is not a
        // TorrentStream, return before any counter moves.
        if (!viewModel.isActiveShow(showId)) return
        if (viewModel.zeroTimeCallback.value !is TorrentStream) return
        val status = value
        val poll = status.poll
        // An equal poll timestamp means the same status was emitted again, so returning here keeps
        // every later counter at one step per real poll.
        if (poll == lastValue.element) return
        lastValue.element = poll
        // watchSession is launched only when no earlier job is still active, so repeated polls
        // never start duplicate watchers.
        if (viewModel.playerScreen?.isActive != true) {
            viewModel.playerScreen = viewModel.viewModelScope.launch { viewModel.watchSession(target) }
        }
        // The RateTracker is reused only for this exact session, compared by identity. A different
        // session replaces the pair and drops the old smoothing history.
        val ps =
            viewModel.playbackSettings?.takeIf { it.first === target }?.second
                ?: RateTracker().also { viewModel.playbackSettings = Pair(target, it) }
        // Negative rates are clamped to zero before smoothing and the sufficiency check.
        val instant = status.payloadDownloadRateBytesPerSec.coerceAtLeast(0L)
        val throttled = status.pauseThrottled || status.growthBraked
        val huge = isLimitActive(status.cacheLimit)

        val position = viewModel.lastPosition
        val remaining = target.getRemaining()
        // Bytes per second needed to keep up with playback.
        val required = if (position > 0L && remaining > 0L) remaining * 1000L / position else null

        ps.averageRate = ps.smoother.add(instant).average
        // A new RateRequirement is built only when the required rate changes. Example: 600,000,000
        // remaining bytes at position 3,000,000 gives 600,000,000 × 1000 / 3,000,000 = 200,000.
        if (ps.requirement.requiredBps != required) ps.requirement = RateRequirement(required)

        // While paused or braked the instant rate is not a fair sample, so notEnough keeps its
        // previous value.
        if (!throttled) {
            ps.notEnough = ps.requirement.evaluate(instant).sufficiency == RateSufficiency.NotEnough
        }

        // This counts polls since the cache limit was last active, capped at 10. limitRecent holds
        // for the nine polls after a limit poll and turns false at the tenth.
        ps.pollsSinceLimit = if (huge) 0 else (ps.pollsSinceLimit + 1).coerceAtMost(10)
        ps.limitRecent = ps.pollsSinceLimit < 10

        viewModel.incrementRevision()
        viewModel.retryCount++

        state.session = status.cacheLimit
        state.lowering = status.cacheLimitNotHeld
        // pieceCount grows by one per poll while the held limit is not stopped ahead and resets to
        // 0 when it is. It stays null if it was null, and it becomes null when no limit is held.
        state.pieceCount =
            state.session?.let { held ->
                if (!held.stoppedAhead) state.pieceCount?.let { it + 1 } else 0
            }

        // Seek follow-up runs only for an unfinished playback bound to this session.
        val activePb = viewModel.activePlayback?.takeIf { !it.isFinished() && it.session === target }
        if (activePb != null) viewModel.observerPerformSeek(activePb, status)

        val sel = viewModel.findSelection(target)
        if (sel != null) viewModel.handlePostSeek(sel)

        val download = viewModel.downloadState?.takeIf { it.session === target }
        // The download state for this session is dropped on its 60th counted poll.
        if (download != null && ++download.polls >= 60) {
            viewModel.downloadState = null
        }

        // Pending alert resets wait until no dialog or alert is showing. Clearing both handled
        // flags then lets either alert fire again.
        if (viewModel.resetAlertsPending && viewModel.pendingDialog == null && !viewModel.alertShowing) {
            viewModel.resetAlertsPending = false
            throttleState.verdictHandled = false
            throttleState.trendHandled = false
        }

        val diag = viewModel.torrentStatus
        diag.startMs += 1L
        val elapsed = diag.startMs
        // Evicting is set once the counter has advanced at least 300 past lastMs with polls
        // recorded and no stall. Setting it also clears both handled flags so the alerts can
        // repeat.
        if (!diag.evicting &&
            diag.pollCount != 0 &&
            !diag.stalled &&
            elapsed - diag.lastMs >= 300L
        ) {
            diag.evicting = true
            throttleState.verdictHandled = false
            throttleState.trendHandled = false
        }

        val durationMs = viewModel.durationMs.value
        val switching = viewModel.candidatesStateFlow.value?.pendingTask != null
        // The last flag is true only when this session is the current source and no rescue is
        // active.
        val info =
            PollInfo(
                poll,
                status.payloadDownloadRateBytesPerSec,
                status.finishedRunAheadBytes,
                durationMs,
                status.growthBraked,
                status.pauseThrottled,
                switching,
                status.aheadWindowShort,
                status.cacheExhausted,
                status.cacheLimit?.stoppedAhead == true,
                target === viewModel.currentSource && viewModel.activeRescue == null,
            )
        val stateCounts = throttleState.stateCounts
        val rebufferTimes = throttleState.rebufferTimes
        val marks = throttleState.marks
        val params = throttleState.params
        throttleState.lastPollMs = poll
        val totalBytes = throttleState.totalBytes
        // Example: 1,200,000,000 total bytes over 3,600,000 ms gives 1000 × 1,200,000,000 /
        // 3,600,000 = 333,333. The value is null when either input is zero or unknown.
        throttleState.requiredBps = if (totalBytes > 0L && durationMs > 0L) 1000 * totalBytes / durationMs else null
        throttleState.bufferedAhead = throttleState.measureAhead(info)
        val finished = info.finishedRunAheadBytes
        throttleState.finishedRunAheadBytes = finished

        // Seconds of playback already downloaded ahead of the current position.
        val aheadSeconds =
            if (finished >= 0L && durationMs > 0L && totalBytes > 0L) finished * durationMs / totalBytes / 1000 else null
        // Hysteresis: once short, the amount ahead must reach minAheadSeconds plus aheadHysteresis
        // to count as enough again. With min 10 and hysteresis 5, a reading of 12 stays short if
        // it was short and counts as enough otherwise. For the input, 50,000,000 finished bytes,
        // 3,600,000 ms and 1,200,000,000 total bytes give 150.
        val shortAhead =
            if (aheadSeconds != null) {
                val previous = throttleState.shortAhead
                val short =
                    when (previous) {
                        true -> aheadSeconds < params.minAheadSeconds + params.aheadHysteresis
                        false, null -> aheadSeconds < params.minAheadSeconds
                    }
                // Flips are counted only between two known states, never on the first reading.
                if (previous != null && previous != short) throttleState.aheadFlips++
                throttleState.shortAhead = short
                short
            } else {
                null
            }

        // Priority is throttled, then braked, then switching. Any of these resets settleCount, so
        // the following clean polls start as Settling.
        val interruption =
            when {
                status.pauseThrottled -> MarkKey.Throttled
                status.growthBraked -> MarkKey.Braked
                switching -> MarkKey.Switching
                else -> null
            }
        val mark =
            if (interruption != null) {
                throttleState.settleCount = 0
                interruption
            } else {
                // settleCount is capped at settlePolls + 1. With settlePolls 3, the first three
                // clean short-ahead polls are Settling and the fourth onward are Honest.
                if (throttleState.settleCount < params.settlePolls + 1) throttleState.settleCount++
                when {
                    shortAhead == null -> MarkKey.NoRead
                    !shortAhead -> MarkKey.AheadEnough
                    throttleState.settleCount <= params.settlePolls -> MarkKey.Settling
                    else -> MarkKey.Honest
                }
            }

        // Marks and rebuffer times keep only entries newer than poll minus windowMs. An entry
        // exactly on the boundary is removed.
        marks.addLast(TimedState(poll, mark, status.payloadDownloadRateBytesPerSec))
        val windowStart = poll - params.windowMs
        while (!marks.isEmpty() && marks.first().timeMs <= windowStart) marks.removeFirst()
        while (!rebufferTimes.isEmpty() && rebufferTimes.first() <= windowStart) rebufferTimes.removeFirst()

        val requiredBps = throttleState.requiredBps
        val honestRates = marks.filter { it.state == MarkKey.Honest }.map { it.rateBps }
        val rebuffers = rebufferTimes.size
        val minHonest = params.minHonestSamples
        val minRebuffers = params.minRebuffers
        // The mean is integer division, so it truncates.
        val honestMean = if (honestRates.isEmpty()) null else honestRates.sum() / honestRates.size
        // The checks run in order and the first that matches names the reason. Only "starving"
        // yields a reading, which is why both values are non-null inside it.
        val why =
            when {
                requiredBps == null -> "required-unknown"
                rebuffers < minRebuffers && minHonest.coerceAtLeast(1) > 0 -> "rebuffers=$rebuffers<$minRebuffers"
                honestRates.size < minHonest -> "honest=${honestRates.size}<$minHonest"
                honestMean != null && honestMean < requiredBps -> "starving"
                else -> "honestMean=$honestMean>=required=$requiredBps"
            }
        val reading =
            if (why == "starving") {
                StarvationReading(honestRates.size, rebuffers, checkNotNull(honestMean), checkNotNull(requiredBps))
            } else {
                null
            }
        throttleState.why = why
        val verdict = reading?.let { Starving(it.honestCount, it.rebuffers, it.honestMeanBps, it.requiredBps) }
        // changed is true only when a verdict appears or disappears, not when its numbers change.
        // It drives the transition log below.
        val changed = (verdict == null) != (throttleState.verdict == null)
        throttleState.verdict = verdict
        val bytesDelta = info.payloadRateBps

        throttleState.pollCount++
        stateCounts[mark] = (stateCounts[mark] ?: 0) + 1

        if (mark == MarkKey.Honest) throttleState.honestRateSum += bytesDelta
        if (mark == MarkKey.Settling) throttleState.settlingRateSum += bytesDelta
        if (mark == MarkKey.Honest && info.aheadWindowShort) throttleState.honestWindowShort++
        if (mark == MarkKey.Honest && info.cacheExhausted) throttleState.honestCacheExhausted++

        val summary =
            if (throttleState.pollCount >= params.factsEveryPolls) {
                // A summary is built every factsEveryPolls polls. The per-mark means are null when
                // that mark never occurred in the period.
                val honestCount = stateCounts[MarkKey.Honest] ?: 0
                val settlingCount = stateCounts[MarkKey.Settling] ?: 0
                Facts(
                    throttleState.pollCount,
                    stateCounts.toMap(),
                    if (honestCount > 0) throttleState.honestRateSum / honestCount else null,
                    if (settlingCount > 0) throttleState.settlingRateSum / settlingCount else null,
                    throttleState.requiredBps,
                    throttleState.rebuffers,
                    throttleState.aheadFlips,
                    throttleState.honestWindowShort,
                    throttleState.honestCacheExhausted,
                    throttleState.verdict,
                    throttleState.why,
                )
            } else null
        // All period counters reset together, so each summary covers exactly one period.
        // rebufferTimes and marks are left alone here and keep their time window.
        if (summary != null) {
            throttleState.pollCount = 0
            stateCounts.clear()
            throttleState.honestRateSum = 0L
            throttleState.settlingRateSum = 0L
            throttleState.rebuffers = 0
            throttleState.aheadFlips = 0
            throttleState.honestWindowShort = 0
            throttleState.honestCacheExhausted = 0
        }

        // firstPlayMs is set at the first playing poll and is not cleared here. sinceFirstPlay
        // stays null until playback starts.
        if (info.playing && throttleState.firstPlayMs == null) throttleState.firstPlayMs = poll
        val sinceFirstPlay = throttleState.firstPlayMs?.let { poll - it }
        val playbackGrown = throttleState.shouldContinueReading(sinceFirstPlay)
        val secondsBuf = throttleState.trendPoints

        val brakedNew =
            when {
                info.pauseThrottled -> MarkKey.Throttled
                info.growthBraked -> MarkKey.Braked
                info.switching -> MarkKey.Switching
                else -> null
            }
        // An interruption or a limit stopped ahead clears the trend buffer and restarts the trend
        // settle count. This way the fit only uses uninterrupted stretches.
        val endBraking = brakedNew != null || info.stoppedAhead
        if (endBraking) {
            throttleState.trendSettleCount = 0
        } else if (throttleState.trendSettleCount < params.settlePolls + 1) {
            throttleState.trendSettleCount++
        }

        val rateNow = throttleState.measureAhead(info)

        val estimate =
            if (!endBraking) {
                val window = params.trendWindow
                // Points are added only after settlePolls clean polls. The buffer is trimmed to
                // trendWindow points and fitted only when it is full and a required rate is known.
                if (throttleState.trendSettleCount > params.settlePolls && rateNow != null) {
                    secondsBuf.addLast(TrendPoint(info.timeMs, rateNow, info.payloadRateBps))
                    if (secondsBuf.size > window) secondsBuf.removeFirst()
                    val requiredRate = throttleState.requiredBps
                    if (secondsBuf.size >= window && requiredRate != null) {
                        // Least-squares slope of the buffered amount over time.
                        val pts = secondsBuf.sumOf { it.timeMs.toDouble() } / secondsBuf.size
                        val rates = secondsBuf.sumOf { it.value } / secondsBuf.size
                        var sxx = 0.0
                        var sxy = 0.0
                        for (pt in secondsBuf) {
                            val dx = pt.timeMs - pts
                            sxy += (pt.value - rates) * dx
                            sxx += dx * dx
                        }
                        // The slope is negated so a shrinking buffer gives a positive drain.
                        // Values 100, 90, 80 at 0, 1000, 2000 give slope −0.01, drain 0.01, and 80
                        // / 0.01 = 8000. A flat or growing buffer gives infinity.
                        val bps = -(if (sxx == 0.0) 0.0 else sxy / sxx)
                        val secLeft = if (bps > 0.0) rateNow / bps else Double.POSITIVE_INFINITY
                        val meanRate = secondsBuf.sumOf { it.rateBps } / secondsBuf.size
                        PollEstimate(rateNow, bps, secLeft, meanRate, requiredRate)
                    } else null
                } else {
                    secondsBuf.clear()
                    null
                }
            } else {
                secondsBuf.clear()
                null
            }
        // paceOk needs a fitted estimate that drains at least minDrainRate and empties within
        // maxSecondsToEmpty.
        val paceOk =
            estimate != null &&
                estimate.drainRate >= params.minDrainRate &&
                estimate.secondsToEmpty <= params.maxSecondsToEmpty
        // aheadFull is true when the mean download rate over the trend points is below the
        // required rate.
        val aheadFull = estimate != null && estimate.meanRateBps < estimate.requiredBps
        // Every alert needs shouldContinueReading to pass. unclog follows the starvation verdict,
        // while full and keep split a draining pace by aheadFull.
        val unclog = playbackGrown && verdict != null
        val full = playbackGrown && paceOk && aheadFull
        val keep = playbackGrown && paceOk && !aheadFull
        // The verdict alert takes precedence over the trend alert in the same poll. Each alert is
        // suppressed while its handled flag is set.
        val alert =
            if (unclog && !throttleState.verdictHandled) {
                throttleState.buildAlert(AlertKind.Verdict, info, checkNotNull(verdict), estimate, sinceFirstPlay)
            } else if (full && !throttleState.trendHandled) {
                throttleState.buildAlert(AlertKind.Trend, info, null, estimate, sinceFirstPlay)
            } else {
                null
            }
        // The counter alert fires only on the poll where keep turns true, because keepNotified is
        // set to keep afterwards.
        val counter =
            if (keep && !throttleState.keepNotified) {
                throttleState.buildAlert(AlertKind.Trend, info, null, estimate, sinceFirstPlay)
            } else {
                null
            }

        throttleState.verdictActive = unclog
        throttleState.trendActive = full
        // Clearing a handled flag when its condition ends re-arms that alert for the next
        // occurrence.
        if (!unclog) throttleState.verdictHandled = false
        if (!full) throttleState.trendHandled = false
        throttleState.keepNotified = keep

        if (summary != null) {
            Log.i(
                "TvDetailsViewModel",
                "Starvation facts: polls=${summary.polls} honest=${summary.count(MarkKey.Honest)} " +
                    "throttled=${summary.count(MarkKey.Throttled)} braked=${summary.count(MarkKey.Braked)} " +
                    "switching=${summary.count(MarkKey.Switching)} noRead=${summary.count(MarkKey.NoRead)} " +
                    "aheadEnough=${summary.count(MarkKey.AheadEnough)} settling=${summary.count(MarkKey.Settling)} " +
                    "aheadFlips=${summary.aheadFlips} honestMeanBps=${summary.honestMeanBps ?: "-"} " +
                    "settlingMeanBps=${summary.settlingMeanBps ?: "-"} requiredBps=${summary.requiredBps ?: "-"} " +
                    "rebuffers=${summary.rebuffers} honestWindowShort=${summary.honestWindowShort} " +
                    "honestCacheExhausted=${summary.honestCacheExhausted} " +
                    "verdict=${if (summary.verdict == null) "null" else "Starving"} why=${summary.why}",
            )
        }
        // A log line is written only on a transition into or out of Starving.
        if (changed) {
            val transition = if (verdict == null) "Starving -> null" else "null -> Starving"
            val detail =
                verdict?.let {
                    ": honestMeanBps=${it.honestMeanRateBps} requiredBps=${it.requiredBps} honest=${it.honestCount} rebuffers=${it.rebuffers}"
                } ?: ""
            Log.i("TvDetailsViewModel", "Starvation verdict $transition$detail")
        }

        // The verdict, or null, is published on every counted poll.
        viewModel.bufferState.publish(verdict)

        // The counter alert is passed with true and the poll read from the session's flow. The
        // main alert is passed with false and this status's poll.
        if (counter != null) {
            viewModel.onStarvationAlert(showId, target, counter, true, target.statusFlow().value.poll)
        }
        if (alert != null) {
            viewModel.onStarvationAlert(showId, target, alert, false, status.poll)
        }
        // Only polls of the current source are counted, and none while the stats are paused.
        if (target === viewModel.currentSource) {
            val stats = viewModel.pollStats
            if (!stats.paused) stats.polls++
        }
    }
}
