/*
 * Decides, after one cache poll, what the cache-limit prompt does for the stopped source, and then
 * carries that out. invoke reads the current budget and playback mode, then drops the run if the
 * view model has since moved to another limit state, session or poll request, or if the poll
 * versions disagree. It then reduces the limit state and several view model flags to one decision:
 * NoPrompt, NotAsked, Notice or Ask. NotAsked only logs, and Notice records the item key and emits
 * a one-off notice. Ask installs a CacheLimitActuator, publishes a CacheLimitPanel and launches a
 * job that waits for the viewer's choice.
 */
package app.tvdetails

import alternatives.SourceCandidate
import alternatives.alternativesFor
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.cache3.Ask
import app.torrent2.CacheLimitState
import cachelimit.CachePollRequest
import cachelimit.Exit
import app.cache3.Headline
import cachelimit.NoPrompt
import app.cache3.NotAsked
import app.cache3.Notice
import format.SizeFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import media.PlaybackMode
import playback.ClaimBound
import playback.ClaimState
import playback.MemoryBound
import playback.PlaybackSession
import prompt.CacheLimitActuator
import prompt.headlineText

/**
 * Runs after a cache poll and decides whether the cache-limit prompt for the stopped source is
 * skipped, shown as a notice, or shown as the full panel with its exits.
 */
class CacheLimitPrompt(
    private val viewModel: TvDetailsViewModel,
    private val limitState: CacheLimitState,
    private val session: PlaybackSession,
    private val details: CachePollRequest,
    private val pollVersion: Long,
) {
    suspend operator fun invoke() {
        // Both reads suspend, so the staleness checks below run after them and see the view model
        // as it is once they resume.
        val id = firstValue(viewModel.cacheSettings.budget)
        // A missing mode counts as Speed, which also makes speedMode true and lets the panel
        // prefer the lighter exit.
        val durable = viewModel.settingsStore.settings.first().playbackMode ?: PlaybackMode.Speed
        // Identity, not equality: any replaced object means this run belongs to an older session
        // and must not touch the prompt.
        if (
            limitState !== viewModel.cacheLimitState || session !== viewModel.playbackSession ||
            details !== viewModel.cachePollRequest
        ) {
            viewModel.logPromptOutcome(false, "discarded: session changed", pollVersion)
            return
        }
        // The session's live poll version, the request's version and the version this run was
        // built for must all agree.
        if (session.pollState().value.version != pollVersion || pollVersion != details.pollVersion) {
            viewModel.logPromptOutcome(false, "discarded: stale poll", pollVersion)
            return
        }
        // Missing sources, stopped source or loaded item end the run silently, without any log
        // entry.
        val streams = viewModel.sourcesState.value ?: return
        val stoppedSourceId = streams.stoppedSourceId ?: return
        val stoppedItem = (viewModel.detailsState.value as? DetailsLoaded)?.item
        // The key is the item id and the variant key, for example "42:hd", or "42:" with no
        // variant, so a notice shows once per item and variant.
        val itemKeyValue =
            stoppedItem?.id?.let { "$it:${viewModel.selectedVariant.value?.key.orEmpty()}" } ?: return
        // If the stopped source is no longer listed, the list is empty, hasAlternatives is false
        // and exitsFor gets no lighter option.
        val alternatives = streams.sources
            .firstOrNull { it.id == stoppedSourceId }
            ?.let { alternativesFor(SourceCandidate(it), viewModel.lighterAlternatives(session, null, durable)) }
            ?: emptyList()

        val starving = viewModel.starvation.value != null
        val swapping = streams.swapTarget != null || viewModel.swapRequest != null
        val rescuing = viewModel.rescue != null
        val inGrace = viewModel.grace?.session === session
        val shownThisShow = viewModel.cacheLimitShownThisShow
        val open = viewModel.cacheLimitActuator != null || viewModel.cacheLimitOpen
        val noticeShown = itemKeyValue in viewModel.noticeShownKeys
        val hasAlternatives = alternatives.isNotEmpty()
        val speedMode = durable == PlaybackMode.Speed

        val stopWindow = limitState.stopWindow
        // Without a stop window, or once the viewer has dismissed it, the decision is NoPrompt,
        // which later returns without logging.
        val decision = if (stopWindow != null && !limitState.dismissed) {
            val sinceStopped = limitState.sinceStoppedPolls
            val claim = stopWindow.bound as? ClaimBound
            if (claim == null) {
                NotAsked(sinceStopped, "memory")
            } else {
                // The first reason that rules out asking; null means the viewer may be asked.
                val reason = when {
                    claim.claim == ClaimState.Claiming -> "claim in flight"
                    claim.budget != id -> "budget not applied"
                    // The stop must be at most 9 polls old; null or 10 or more rules out asking.
                    sinceStopped == null || sinceStopped >= 10 -> "not stopped within 10"
                    starving -> "starving"
                    swapping -> "swap"
                    rescuing -> "rescue"
                    inGrace -> "grace"
                    open -> "open"
                    shownThisShow -> "shown this show"
                    else -> null
                }
                if (reason != null) {
                    NotAsked(sinceStopped, reason)
                } else {
                    val offer = limitState.exitsFor(id, hasAlternatives)
                    val lighter = offer.lighter
                    val raise = offer.raise
                    val afterRaise = claim.afterRaise
                    // Any raise offer gives Budget. Otherwise, for example afterRaise 12 against
                    // window 10, or a claim other than NoClosed, gives Neutral, and the rest give
                    // Device.
                    val headline = when {
                        raise != null -> Headline.Budget
                        afterRaise != null && afterRaise > stopWindow.window ||
                            claim.claim != ClaimState.NoClosed -> Headline.Neutral
                        else -> Headline.Device
                    }
                    // With nothing for the viewer to do, only a Device headline becomes a notice,
                    // and only if this item key has not had one.
                    if (raise == null && !lighter) {
                        when {
                            headline != Headline.Device -> NotAsked(sinceStopped, "no viewer action")
                            noticeShown -> NotAsked(sinceStopped, "notice shown")
                            else -> Notice(headline)
                        }
                    } else {
                        // Lighter comes first and Continue appears only without Lighter, so
                        // lighter=false with a raise gives [Raise, Continue].
                        val exits = buildList {
                            if (lighter) add(Exit.Lighter)
                            if (raise != null) add(Exit.Raise)
                            if (!lighter) add(Exit.Continue)
                        }
                        // The lighter exit is preferred only in Speed mode.
                        Ask(exits, lighter && speedMode, headline, raise)
                    }
                }
            }
        } else {
            NoPrompt
        }

        // Built before the branch so every outcome logs the same window, floor and bound details.
        val evidence =
            "window=${limitState.stopWindow?.window} floor=${limitState.stopWindow?.floor}" + when (val claim = limitState.stopWindow?.bound) {
                is MemoryBound -> " bound=memory budget=${claim.budget}"
                is ClaimBound -> " afterRaise=${claim.afterRaise} claim=${claim.claim}"
                null -> " afterRaise=null claim=null"
            }
        // A deferred prompt is dropped only while prompts are not suppressed; while suppressed it
        // is kept.
        if (!viewModel.isPromptSuppressed()) viewModel.deferredPrompt = null
        val kind = when (decision) {
            NoPrompt -> return
            is NotAsked -> {
                Log.i("TvDetailsViewModel", "Cache limit prompt: rebuffer, not asked: ${decision.reason} $evidence sinceStoppedPolls=${decision.sinceStoppedPolls} sinceSwapPolls=${viewModel.swapPolls.takeIf { viewModel.swapPollsActive }}")
                return
            }
            is Notice -> {
                if (viewModel.isPromptSuppressed()) {
                    viewModel.logPromptOutcome(false, "suppressed: ${viewModel.suppressionReason()} kind=Notice", pollVersion)
                    return
                }
                // The key is recorded before emitting, so the next poll sees noticeShown and does
                // not repeat the notice.
                viewModel.noticeShownKeys.add(itemKeyValue)
                viewModel.noticeEvents.tryEmit(headlineText(decision.headline, false))
                Log.i("TvDetailsViewModel", "Cache limit prompt: notice headline=${decision.headline} $evidence")
                return
            }
            is Ask -> decision
        }
        if (viewModel.isPromptSuppressed()) {
            viewModel.logPromptOutcome(false, "suppressed: ${viewModel.suppressionReason()} kind=Ask", pollVersion)
            return
        }

        // The starting dismissal mode follows preferLighter and is passed to both the actuator and
        // the panel.
        val dismissalMode = if (kind.preferLighter) DismissalMode.Lighter else DismissalMode.Continue
        // Alternatives are only offered when the Lighter exit is part of the panel.
        val offered = if (Exit.Lighter in kind.exits) alternatives else emptyList()
        val engine = CacheLimitActuator(session, stoppedSourceId, kind.raise, dismissalMode, offered, durable)
        // A stored actuator makes open true for later polls, and the shown-this-show flag blocks
        // any further Ask, so one panel is live at a time.
        viewModel.cacheLimitActuator = engine
        viewModel.cacheLimitShownThisShow = true
        // Lighter is taken out of the exits because the alternatives list carries it.
        // lessDemanding is the first non-demanding alternative when lighter is preferred, or else
        // simply the first. A raise without budgetBytes is labelled as removing the space limit.
        viewModel.cacheLimitPanel.value = CacheLimitPanel(
            headline = headlineText(kind.headline, offered.isNotEmpty()),
            exits = kind.exits - Exit.Lighter,
            alternatives = offered,
            lessDemanding = (if (kind.preferLighter) offered.firstOrNull { !it.demanding } else offered.firstOrNull())
                ?.sourceId,
            raiseLabel = kind.raise?.let { raise ->
                raise.budgetBytes?.let { "Выделить ${SizeFormat.format(it.toLong())}" } ?: "Снять ограничение места"
            },
            raiseConfirmation = kind.raise?.let { raise ->
                raise.budgetBytes?.let { "В настройках останется ${SizeFormat.format(it.toLong())}, пока не измените" }
                    ?: "В настройках останется «Без ограничения», пока не измените"
            },
            initialDismissalMode = dismissalMode,
            stateVersion = ++viewModel.cacheLimitPanelVersion,
        )
        // The job runs in viewModelScope, so it outlives this call and is kept for the view model
        // to manage.
        viewModel.cacheLimitJob = viewModel.viewModelScope.launch {
            viewModel.awaitCacheLimitChoice(engine)
        }
        Log.i(
            "TvDetailsViewModel",
            "Cache limit prompt: shown exits=${kind.exits} headline=${kind.headline} budget=$id $evidence " +
                "sinceStoppedPolls=${limitState.sinceStoppedPolls} sinceSwapPolls=${viewModel.swapPolls.takeIf { viewModel.swapPollsActive }}",
        )
    }

    /**
     * Takes only the budget's current value and stops collecting.
     */
    private suspend fun firstValue(flow: Flow<Long?>): Long? = flow.first()
}
