/*
 * Collects values either for a TvDetailsViewModel or for a channel, with kind choosing the path
 * and owner cast to match it. Kinds 0 and 1 handle season episode loads, and any other kind tags
 * each value with seasonNumber and sends it on.
 */
package app.tvdetails

import android.util.Log
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield
import app.state.PageState.Failure as LoadFailed
import app.state.PageState as LoadState
import app.state.PageState.Success as Loaded
import app.state.PageState.Loading
import app.anime.Season as SeasonDetails

class EpisodeLoadCallback(
    val seasonNumber: Int,
    val kind: Int,
    val owner: Any?,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val result = value as LoadState
                val viewModel = owner as TvDetailsViewModel
                val seasonNumber = seasonNumber
                // In kind 0 a failed season moves from loadingSeasons to failedSeasons and the
                // state is republished; Loading is ignored.
                when (result) {
                    is Loaded ->
                        viewModel.applyEpisodes(seasonNumber, (result.value as SeasonDetails).episodes)

                    is LoadFailed -> {
                        viewModel.loadingSeasons.remove(seasonNumber)
                        viewModel.failedSeasons.add(seasonNumber)
                        viewModel.publishSeasonState()
                        Log.e("TvDetailsViewModel", "Error loading season $seasonNumber for resume: ${result.error.message}")
                    }

                    is Loading -> Unit
                }
            }

            1 -> {
                val result = value as LoadState
                val viewModel = owner as TvDetailsViewModel
                val seasonNumber = seasonNumber
                val linkedMediaKey = viewModel.linkedMediaKey
                // Kind 1 clears linkedMediaKey on both success and failure; a failure removes the
                // season from loadingSeasons but does not add it to failedSeasons.
                when (result) {
                    is Loaded -> {
                        val season = result.value as SeasonDetails
                        // The season is applied before its episodes are stored.
                        viewModel.applySeason(season)
                        linkedMediaKey.value = false
                        viewModel.applyEpisodes(seasonNumber, season.episodes)
                        Log.d("TvDetailsViewModel", "Loaded ${season.episodes.size} episodes for season $seasonNumber")
                    }
                    is LoadFailed -> {
                        linkedMediaKey.value = false
                        viewModel.loadingSeasons.remove(seasonNumber)
                        Log.e("TvDetailsViewModel", "Error loading episodes: ${result.error.message}")
                    }
                    is Loading -> Unit
                }
            }

            else -> {
                val channel = owner as SendChannel<IndexedValue<Any?>>
                // send suspends while the channel has no room, and yield then lets the consumer
                // run before the next value. Example: season 3 emitting v sends IndexedValue(3,
                // v).
                channel.send(IndexedValue(seasonNumber, value))
                yield()
            }
        }
    }
}
