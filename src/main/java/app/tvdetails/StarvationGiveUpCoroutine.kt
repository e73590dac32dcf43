/*
 * Ends a starvation-triggered swap that gave up. It marks every candidate's source as tried, logs
 * a summary and clears subtitles and the source panel. It reports back through the callback only
 * if the same episode, request generation and content are still shown.
 */
package app.tvdetails

import android.util.Log
import app.playback.SwapStopReason
import app.sources.SourceTarget
import app.sources.sourceKind
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class StarvationGiveUpCoroutine(val controller: TvDetailsViewModel, val stopReason: Ref.ObjectRef<SwapStopReason?>, val triedTargets: List<SourceTarget>, val starvation: StarvationContext, val episodeId: String, val generation: Long, val contentId: String?, val onGaveUp: (SwapStopReason?) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Every queued candidate's source id is recorded, so those sources count as tried.
        for (entry in controller.candidateItems) {
            controller.triedSourceIds.add(entry.first.sourceId)
        }
        val reason = stopReason.element
        // With no stop reason, the summary is the list of the tried targets' kinds followed by "
        // tried".
        val summary = reason?.let { "stopped by $it" } ?: (triedTargets.map { sourceKind(it) }.toString() + " tried")
        Log.i("TvDetailsViewModel", "Starvation swap gave up: $summary origin=${starvation.origin}")
        // Subtitles and the panel are reset whether or not the check below passes.
        controller.clearSubtitles()
        controller.sourcePanel.update { current -> current?.let { SourcePanelState.copyWith(it, null, null, null, null, null, null, 247) } }
        // Only report back if the same episode, generation and content are still shown.
        if (controller.isCurrentEpisode(episodeId) && generation == controller.requestGeneration.value && controller.currentContent.value?.id == contentId) {
            // The ref is read again here, so the callback gets its current value.
            onGaveUp(stopReason.element)
        }
    }
}
