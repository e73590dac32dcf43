/*
 * Handles the user's answer to a cache-limit prompt. It loads the filtered candidate rows from the
 * view model, picks an entry, and finds the candidate row that matches it. It then either enacts a
 * resolved raise target or starts a source load for the matched row. Each of those actions returns
 * early, and any other case falls through to a stale log. However run exits, including by an
 * exception, the view model's promptPending flag ends up false.
 */
package app.tvdetails

import app.coroutine.FlowUtils
import app.torrent2.TorrentSession
import app.content.QualityOption
import app.content.SourceUtils
import app.content.ScreenComposablesKt
import app.data.watch.WatchProgressDao
import app.cache3.ExitResolver

/**
 * Resolves the user's answer to a cache-limit prompt.
 *
 * @param initialTarget Entry to switch to; when null the first non-current candidate is used.
 * @param mode Raise enacts the resolved raise target when it equals the staged one;
 * Lighter switches to the candidate row matching the entry.
 * @param lowering Resolves the raise target (Raise mode only).
 */
internal class CacheLimitPromptCoroutine(
    private val viewModel: TvDetailsViewModel,
    private val session: TorrentSession,
    private val request: WatchProgressDao,
    private val initialTarget: QualityOption?,
    private val mode: CacheMode,
    private val lowering: ExitResolver,
    private val answer: String,
    private val forced: Boolean
) {

    suspend fun run() {
        try {
            // The same filtered list serves two uses: it supplies the rows for matching, and its
            // emptiness becomes the second argument to resolveExits.
            val repository = viewModel.getFilteredCandidates(session, null, request.filter)
            // An explicit initialTarget always wins. Otherwise the first request candidate with
            // current false is taken, which gives null when every candidate is current or the list
            // is empty.
            val repository2 = initialTarget ?: request.candidates.firstOrNull { !it.current }
            // A row matches when SourceUtils.sourceKind of that row equals the entry's sourceId.
            // The result is null when there is no entry or no row matches, and that null rules out
            // the Lighter branch.
            val initCoroutine = repository2?.let { entry ->
                repository.firstOrNull { SourceUtils.sourceKind(it) == entry.sourceId }
            }
            // Only Raise mode reads the position flow, suspending in FlowUtils.first for a value.
            // Every other mode leaves target null, so the first branch cannot fire.
            val target = if (mode == CacheMode.Raise)
                lowering.resolveExits(
                    FlowUtils.first(viewModel.progressTracker2.positionFlow),
                    repository.isNotEmpty()
                ).raiseTarget
            else null
            // Raise + standing raise ⇒ auto-enact ([target == request.target]).
            if (mode == CacheMode.Raise && target != null && target == request.target) {
                // Returning here skips the Lighter and stale paths, while the finally block still
                // runs.
                viewModel.handleRaiseTarget(target)
                return
            }
            // Lighter + resolved row ⇒ switch to that row.
            if (mode == CacheMode.Lighter && repository2 != null && initCoroutine != null) {
                android.util.Log.i(
                    "TvDetailsViewModel",
                    "Cache limit prompt: answer=$answer target=${SourceUtils.sourceKind(initCoroutine)}"
                )
                // currentSource receives the chosen entry, not the matched row. The row itself
                // goes to startSourceLoad as a one-element list.
                viewModel.currentSource = repository2
                // The load is tagged with the CacheLimitPrompt launch kind and passes the forced
                // flag through unchanged.
                viewModel.startSourceLoad(
                    request.label,
                    request.session,
                    ScreenComposablesKt.singletonListOf(initCoroutine),
                    LaunchKind.CacheLimitPrompt,
                    forced
                )
                return
            }
            // Nothing to switch to and nothing staged ⇒ log the prompt as stale.
            android.util.Log.i(
                "TvDetailsViewModel",
                "Cache limit prompt: answer=$answer dismissed: stale"
            )
        } finally {
            // The pending-prompt flag is cleared on every completion path.
            viewModel.promptPending = false
        }
    }

}
