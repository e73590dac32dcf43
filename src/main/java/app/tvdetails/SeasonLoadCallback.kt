/*
 * Collects LoadState results for either a TvDetailsViewModel or a SearchViewModel; the constructor
 * used fixes kind and decides how owner, seasonNumber and payload are read. Kind 0 selects the
 * first episode of a loaded season, and kind 1 appends a loaded search page to the current
 * results.
 */
package app.tvdetails

import android.util.Log
import androidx.lifecycle.ViewModel
import episodes.EpisodeLists
import kotlinx.coroutines.flow.FlowCollector
import loading.LoadFailed
import loading.LoadState
import loading.Loaded
import loading.Loading
import org.tordelor.model.Media
import org.tordelor.model.SearchPage
import org.tordelor.model.SeasonDetails
import resume.NoResumePoint
import resume.ResumePoint
import search.SearchResults
import app.filegrid.SearchViewModel

class SeasonLoadCallback : FlowCollector<LoadState> {
    val kind: Int
    val owner: ViewModel
    val seasonNumber: Int
    val payload: Any?

    constructor(viewModel: TvDetailsViewModel, seasonNumber: Int, seasonIndex: ResumePoint) {
        this.kind = 0
        this.owner = viewModel
        this.seasonNumber = seasonNumber
        this.payload = seasonIndex
    }

    /**
     * In this form payload holds the seasonNumber string, which is compared against the search
     * query, and the seasonNumber field holds uiStateZero, which is later stored as loadedPage.
     */
    constructor(viewModel: SearchViewModel, seasonNumber: String, uiStateZero: Int) {
        this.kind = 1
        this.owner = viewModel
        this.payload = seasonNumber
        this.seasonNumber = uiStateZero
    }

    override suspend fun emit(value: LoadState) {
        when (kind) {
            0 -> {
                val viewModel = owner as TvDetailsViewModel
                val seasonNumber = seasonNumber
                when (value) {
                    is Loaded -> {
                        val season = value.data as SeasonDetails
                        val currentSeason = EpisodeLists.firstEpisode(season.episodes)
                        // A season with no first episode changes nothing; otherwise
                        // linkedProgressState is set before the season is applied and the episode
                        // is selected.
                        if (currentSeason != null) {
                            val linkedProgressState = viewModel.linkedProgressState
                            linkedProgressState.value = seasonNumber
                            viewModel.applySeason(season)
                            val seasonIndex = payload as ResumePoint
                            // NoResumePoint is passed on as null, and any other resume point as it
                            // is.
                            viewModel.selectEpisode(currentSeason, if (seasonIndex is NoResumePoint) null else seasonIndex)
                        }
                    }

                    is LoadFailed -> {
                        Log.e("TvDetailsViewModel", "Error loading next season: ${value.error.message}")
                    }

                    is Loading -> Unit
                }
            }

            else -> {
                when (value) {
                    is Loading -> Unit
                    is Loaded -> {
                        val episodes = value.data as Pair<*, *>
                        val lastEpisodePos = episodes.first as List<Media>
                        val showDetails = episodes.second as SearchPage

                        val viewModel = owner as SearchViewModel
                        val linkedDetailsState = viewModel.uiState
                        val nightMode = payload as String
                        val seasonNumber = seasonNumber

                        // Compare-and-set loop: if uiState changed between the read and the write,
                        // the merge is redone on the new value.
                        while (true) {
                            val updated = linkedDetailsState.value
                            val season = updated as? SearchResults ?: break
                            // A page for a query other than the current one, or a state that is
                            // not SearchResults, is dropped.
                            if (season.query != nightMode) {
                                break
                            }

                            // loadedPage is written on every pass, before the compare-and-set
                            // succeeds.
                            viewModel.loadedPage = seasonNumber
                            val displayed = season.results + lastEpisodePos
                            val seen = mutableSetOf<Any?>()
                            // Keeps the first item for each uniqueKey. Example: existing [a, b]
                            // plus page [b, c] gives [a, b, c].
                            val deduped = displayed.filter { seen.add(it.uniqueKey()) }
                            if (linkedDetailsState.compareAndSet(updated, SearchResults(deduped, showDetails, nightMode)))
                                break
                        }
                    }

                    is LoadFailed -> Unit
                }
            }
        }
    }
}
