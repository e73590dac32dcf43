/*
 * Reacts to each season load state from a flow and drives the view model's episode state. mode is
 * fixed by the constructor and chooses both the behaviour and the type of anchor. In mode 0,
 * anchor is the current Episode or null, and a loaded season leads to a play, stop or
 * fetch-another-season decision. In mode 1, anchor is a ResumeTarget, and the loaded season is
 * searched for the episode to resume. Both modes ignore pending states and log failures.
 */
package app.tvdetails

import app.ui.content.findNextEpisode
import app.ui.content.listIfContains
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.anime.Episode
import app.anime.Season
import app.anime.Series
import kb.LoadFailed
import kb.LoadPending
import kb.LoadState
import kb.LoadedState
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import o7.firstPlayable
import org.tordelor.torrent.libtorrent.firstNumberAbove

class SeasonAutoplayCollector : FlowCollector<LoadState<Season>> {
    // 0: autoplay after the current episode, 1: resume from a saved target
    val mode: Int
    /**
     * An Episode? in mode 0 and a ResumeTarget in mode 1; emit casts it according to mode.
     */
    val anchor: Any?
    val request: Series
    val seasonNumber: Int
    val viewModel: TvDetailsViewModel

    constructor(currentEpisode: Episode?, request: Series, seasonNumber: Int, viewModel: TvDetailsViewModel) {
        mode = 0
        anchor = currentEpisode
        this.request = request
        this.seasonNumber = seasonNumber
        this.viewModel = viewModel
    }

    constructor(viewModel: TvDetailsViewModel, seasonNumber: Int, target: ResumeTarget, request: Series) {
        mode = 1
        this.viewModel = viewModel
        this.seasonNumber = seasonNumber
        anchor = target
        this.request = request
    }

    override suspend fun emit(value: LoadState<Season>) {
        when (mode) {
            0 -> {
                val currentEpisode = anchor as Episode?
                when (value) {
                    is LoadedState -> {
                        val detailedSeason = value.data
                        val episodes = detailedSeason.episodes
                        // With no current episode, the first playable episode is played, or
                        // playback stops with NothingToPlay if there is none.
                        val decision = if (currentEpisode == null) {
                            val contentId = request.id
                            val first = episodes.firstPlayable()
                            if (first != null) Play(contentId, seasonNumber, first) else Stop(NothingToPlay)
                        } else if (listIfContains(episodes, currentEpisode) == null) {
                            Stop(EpisodeNotFound)
                        } else {
                            // Only this path stores the episode range and torrent list and clears
                            // the retry flag before findNextEpisode chooses the decision.
                            viewModel.applyEpisodeRange(detailedSeason)
                            viewModel.retryState.value = false
                            viewModel.storeTorrentList(seasonNumber, episodes)
                            findNextEpisode(request.id, currentEpisode, seasonNumber, episodes, firstNumberAbove(request, seasonNumber))
                        }
                        when (decision) {
                            is Play -> viewModel.postEpisodeState(PendingEpisode(decision.episode, decision.seasonNumber))

                            is Stop -> viewModel.postEpisodeState(StoppedEpisode(decision.reason))
                            is AwaitingSeason -> {
                                val pendingSeason = decision.season
                                // Any earlier season fetch is cancelled before the new one starts,
                                // so only one fetchJob2 runs; it runs in the view model's scope,
                                // not in this collector.
                                viewModel.fetchJob2?.cancel(null)
                                viewModel.fetchJob2 = viewModel.viewModelScope.launch {
                                    viewModel.fetchSeason(request, pendingSeason, null, null)
                                }
                            }
                        }
                    }
                    is LoadFailed -> {
                        Log.e("TvDetailsViewModel", "Error loading season for autoplay: " + value.error.message)
                        // In mode 0 a load failure stops autoplay as EpisodeNotFound.
                        viewModel.postEpisodeState(StoppedEpisode(EpisodeNotFound))
                    }
                    is LoadPending -> Unit
                }
            }
            else -> {
                when (value) {
                    is LoadedState -> {
                        // Mode 1 clears the retry flag and stores the season data before it
                        // searches.
                        viewModel.retryState.value = false
                        viewModel.applyEpisodeRange(value.data)
                        viewModel.storeTorrentList(seasonNumber, value.data.episodes)
                        val episodes = value.data.episodes
                        val target = anchor as ResumeTarget
                        // Matches by episode number. If nothing matches and the target starts a
                        // new season, it falls back to the first playable episode; otherwise
                        // nothing is resumed and emit returns quietly.
                        val resumedEpisode = episodes.find { it.number == target.episodeNumber }
                            ?: if (target.startsNewSeason) episodes.firstPlayable() else null
                        if (resumedEpisode != null) {
                            // Autoplay flags and the episode state are reset to their idle values
                            // before resuming.
                            viewModel.availabilityFlowHolder.value = resumedEpisode
                            viewModel.autoplayStarted = false
                            viewModel.autoplayDismissed = false
                            viewModel.autoplayInFlight.set(false)
                            viewModel.episodeState.value = IdleEpisode
                            // emit suspends until resumeEpisode returns, so the collector handles
                            // no further state meanwhile.
                            coroutineScope {
                                viewModel.resumeEpisode(request, resumedEpisode, target)
                            }
                        }
                    }
                    is LoadFailed -> {
                        // A failed resume load clears the retry flag and only logs; the episode
                        // state is left as it was.
                        viewModel.retryState.value = false
                        Log.e("TvDetailsViewModel", "Error loading episodes for resume: " + value.error.message)
                    }
                    is LoadPending -> Unit
                }
            }
        }
    }
}
