/*
 * Runs one of four startup jobs for the details view model, chosen by variant: tracking downloaded
 * size for the active source, building the episode panel state, fetching bandwidth rules, or
 * loading the show's details.
 */
package app.tvdetails

import app.coroutine.h
import kotlinx.coroutines.flow.combine

internal class ViewModelInitializer(
    private val variant: Int,
    private val viewModel: TvDetailsViewModel,
) {
    suspend fun run() {
        when (variant) {
            0 -> viewModel.progressTracker2.sizeUpdates.h { key, sizeBytes ->
                val active = viewModel.getActiveSource()
                // Size updates for any other content key, or while no source is active, are
                // ignored.
                if (active != null && active.contentKey == key) viewModel.sizeDownloaded(sizeBytes)
                Unit
            }
            // combine emits only after all five flows have produced a value, then again whenever
            // any one of them changes.
            1 -> combine(
                viewModel.progressTracker2.journal,
                viewModel.uiState,
                viewModel.playerState,
                viewModel.resumeState,
                viewModel.audioTracks,
            ) { journal, uiState, nextEpisode, resumeState, audioTracks ->
                TvEpisodePanelState(
                    nextEpisode = nextEpisode,
                    episodeProgress = resumeState.episodeProgress,
                    sheet = uiState.sheet,
                    pendingSource = uiState.pendingSource,
                    journal = journal,
                    audioTracks = audioTracks.list,
                )
            }.collect(ViewModelCollector(viewModel, 1))
            2 -> viewModel.bandwidthRules.fetch()
            else -> {
                // Set before collection starts, so the loading state is in place before any keyed
                // result is collected.
                viewModel.uiState.value = DetailsLoading
                viewModel.repository.loadKeyed(viewModel.showId, viewModel.filterOptions).collect(ViewModelCollector(viewModel, 2))
            }
        }
    }
}
