/*
 * The details screen of a title (the tv_details route): SeriesScreen loads the title by slug into
 * TvDetailsViewModel and lays its rows out through SeriesContent: the header (AppSupport.
 * DetailsContent: information, play / continue, start over, the watchlist button), for a series
 * the episode list (EpisodeList: season buttons, the episodes of the chosen season with their
 * watch progress), the franchise and similar titles; then the source list (quality, size). Focus
 * comes back to the item last focused (KeyedRetryLoader). Play asks the view model for the hand-off
 * (TvDetailsViewModel.handOff) and reports it through onPlay; a title that fails to load is
 * reported through onError. Part of the PlayerScreensKt facade, where DetailsScreen and the
 * player's screens also live.
 */
@file:JvmName("PlayerScreensKt")
@file:JvmMultifileClass
package app.player.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.anime.ContentType
import app.anime.Episode
import app.anime.Series
import app.details.SeasonPosition
import app.player.KeyedRetryLoader
import app.player.PivotSpec
import app.tvdetails.ErrorResult
import app.tvdetails.SeriesContent
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel

/**
 * onPlay gets the slug and the season of the episode handed to the player (0 for a film);
 * onError gets the slug and the message.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SeriesScreen(
    slug: String,
    onBack: () -> Unit,
    onPlay: (String, Int) -> Unit,
    onError: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TvDetailsViewModel = hiltViewModel(),
) {
    LaunchedEffect(slug) {
        if (viewModel.currentItem?.slug != slug) viewModel.load(slug)
    }
    val state by viewModel.uiState.collectAsState()
    val seasons by viewModel.seasons.collectAsState()
    val season by viewModel.linkedProgressState.collectAsState()
    val progress by viewModel.progressMap.collectAsState()
    val sources by viewModel.sources.collectAsState()
    val isFavorite by viewModel.isFavorite.collectAsState()
    val handOff by viewModel.handOff.collectAsState()

    LaunchedEffect(handOff) {
        handOff?.let { onPlay(it.item.slug, it.resume.seasonNumber ?: 0) }
    }
    (state as? ErrorResult)?.let { error ->
        LaunchedEffect(error) { onError(slug, error.message) }
        Column(modifier.fillMaxSize().padding(48.dp)) {
            Text(error.message)
            Button(onClick = { viewModel.retry(slug) }) { Text("Повторить") }
            Button(onClick = onBack) { Text("Назад") }
        }
        return
    }
    val details = state as? Success
    if (details == null) {
        Text("Загрузка…", modifier.padding(48.dp))
        return
    }
    val item = details.content
    val episodes = seasons.firstOrNull { it.number == season }?.episodes.orEmpty()
    val resume = viewModel.continueTarget(progress)
    val shares by viewModel.playerEvents.collectAsState()
    val selected by viewModel.selectedEpisode.collectAsState()
    val loadingEpisodes by viewModel.linkedMediaKey.collectAsState()
    val focus = rememberSaveable(saver = KeyedRetryLoader.saver) { KeyedRetryLoader(null, -1) }
    val playFocus = remember { FocusRequester() }
    val watchlistFocus = remember { FocusRequester() }
    val pivot = remember { PivotSpec(0.3f) }
    // Starting over: a series' episode watched last from its start (when its season is on hand), a film from its start.
    val lastEpisode = resume?.let { r -> seasons.firstOrNull { it.number == r.seasonNumber }?.episodes?.firstOrNull { it.number == r.episodeNumber } }
    val position = selected?.let { e -> episodes.indexOfFirst { it.id == e.id }.takeIf { it >= 0 }?.let { SeasonPosition(it + 1, episodes.size) } }
    val rows = SeriesContent(
        isSeries = item is Series,
        media = item,
        onSeasonChange = { viewModel.play() },
        headerContent = lastEpisode?.let { episode -> { viewModel.enterState(episode, null) } },
        altHeaderContent = { viewModel.beginPlayback(0L, resume?.durationMs ?: 0L, false) },
        emptyContent = resume,
        showBackdrop = isFavorite,
        bodyContent = { viewModel.toggleWatchlist() },
        actions = focus,
        selectedSeason = playFocus,
        episodeState = watchlistFocus,
        navigator = pivot,
        seasonNumber = season ?: 0,
        seasons = episodes,
        season = selected,
        progressMap = shares.mapValues { it.value.percent },
        showDetails = loadingEpisodes,
        episodeCallbacks = position,
        onEpisodeSelected = { number -> viewModel.selectSeason(number as Int) },
        onEpisodeOptions = { episode -> viewModel.play(episode as Episode) },
        extras = details.franchise,
        onEpisodeAction = { slug, type -> viewModel.load(slug as String, type as ContentType) },
        similarItems = details.similarContent,
    )

    LazyColumn(modifier.fillMaxSize().padding(horizontal = 48.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        rows(this)
        if (sources.isNotEmpty()) {
            item { Text("Источники", fontSize = 20.sp) }
            items(sources) { source ->
                Text(listOfNotNull(source.quality, source.fileSizeBytes?.let { "%.1f ГБ".format(it / 1_073_741_824.0) }).joinToString(" · "))
            }
        }
    }
}
