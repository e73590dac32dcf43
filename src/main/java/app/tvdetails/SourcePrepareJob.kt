/*
 * Opens a hand-picked source as a playback swap and hands the outcome to the view model on its
 * main dispatcher. It gathers the view model's failure describer, analytics client, playback state
 * and collected state, builds an OpenSourceTask over the request and extra files, and runs it in a
 * child coroutineScope. SourceSwitchJob mode 0 takes ownership of a successful session by clearing
 * the shared ref, and whatever the ref still holds is released in finally.
 */
package app.tvdetails

import android.util.Log
import catalog.SourceRequest
import handlers.ViewModelScopeAction
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import playback.OpenSourceTask
import playback.OpenSuccess
import playback.OpenTracker
import playback.PlaybackKind
import player.PlayerSession

class SourcePrepareJob(private val viewModel: TvDetailsViewModel, private val request: SourceRequest, private val files: List<SourceRequest>, private val fromBeginning: Boolean, private val startIndex: Int?, private val label: String, private val sourceName: String, private val key: String) {
    suspend operator fun invoke(scope: CoroutineScope, closeable: AutoCloseable) {
        val handle = Ref.ObjectRef<PlayerSession?>()
        try {
            try {
                val builder = viewModel.describeFailure
                val client = viewModel.analyticsTracker.get()
                // The primary request comes first: request r with files [f1, f2] gives [r, f1,
                // f2].
                val paths = listOf(request) + files
                val kind = PlaybackKind.Swap
                val playbackState = viewModel.awaitPlaybackState()
                val share = viewModel.collectState()
                val shares = OpenTracker()
                val startMs = startIndex
                val shouldSkipIntro = ViewModelScopeAction(scope, 8, viewModel)
                val progressAction = SwapStatusAction(viewModel, sourceName, key, null, 2)
                val res = coroutineScope(
                    OpenSourceTask(
                        builder,
                        client,
                        paths,
                        fromBeginning,
                        true,
                        kind,
                        playbackState,
                        startMs,
                        share,
                        shares,
                        shouldSkipIntro,
                        progressAction,
                        null
                    )
                )
                // Only a success carries a session; storing it before the dispatcher switch lets
                // finally release it if publishing throws or is skipped.
                if (res is OpenSuccess) {
                    handle.element = res.session
                }
                withContext(viewModel.mainDispatcher) {
                    SourceSwitchJob(0, viewModel, sourceName, key, label, res, handle, request).invoke(this)
                }
            } catch (t: Throwable) {
                // Rethrown so cancellation propagates; other failures, including the refusal error
                // from SourceSwitchJob, are logged and cleaned up on the main dispatcher.
                if (t is CancellationException) throw t
                Log.e("TvDetailsViewModel", "Hand-picked source $label failed to open", t)
                withContext(viewModel.mainDispatcher, CleanupAction(viewModel, request, null, 1))
            }
        } finally {
            // Releases the opened session unless it was handed over to the view model.
            handle.element?.release()
        }
    }
}
