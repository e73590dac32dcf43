/*
 * The details screen of a title (the tv_details route): SeriesScreen loads the title by slug into
 * TvDetailsViewModel and shows its information, the watchlist and play / continue buttons, for a
 * series its season chips and the episodes of the chosen season with their watch progress, the
 * source list (quality, size) and similar titles. Play asks the view model for the hand-off
 * (TvDetailsViewModel.handOff) and reports it through onPlay; a title that fails to load is
 * reported through onError. Part of the PlayerScreensKt facade, where DetailsScreen and the
 * player's screens also live.
 */
@file:JvmName("PlayerScreensKt")
@file:JvmMultifileClass
package app.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.anime.Series
import app.tvdetails.ErrorResult
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel

/**
 * onPlay gets the slug and the season of the episode handed to the player (0 for a film);
 * onError gets the slug and the message.
 */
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
    val started = if (item is Series) progress.keys.any { it.isNotEmpty() } else progress[""]?.let { it.watchedSeconds > 0 } == true

    LazyColumn(modifier.fillMaxSize().padding(horizontal = 48.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(Modifier.padding(top = 32.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(item.title, fontSize = 32.sp)
                Text(listOfNotNull(item.year.takeIf { it > 0 }?.toString(), item.originalTitle, item.ratingKP?.let { "КП $it" }).joinToString(" · "))
                item.description?.let { Text(it) }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = { viewModel.play() }) { Text(if (started) "Продолжить" else "Смотреть") }
                    Button(onClick = { viewModel.toggleWatchlist() }) {
                        Text(if (isFavorite) "Убрать из моего списка" else "В мой список")
                    }
                }
            }
        }
        if (seasons.isNotEmpty()) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(seasons) { s ->
                        Button(onClick = { viewModel.applySeason(s) }) {
                            Text((if (s.number == season) "▸ " else "") + "Сезон ${s.number}")
                        }
                    }
                }
            }
            items(episodes) { episode ->
                val p = progress[episode.id]
                val mark = when {
                    p == null -> ""
                    p.completed || (p.totalSeconds > 0 && p.watchedSeconds >= p.totalSeconds) -> " · просмотрено"
                    p.totalSeconds > 0 -> " · ${p.watchedSeconds * 100 / p.totalSeconds}%"
                    else -> ""
                }
                Button(onClick = { viewModel.play(episode) }) { Text("${episode.number}. ${episode.title}$mark") }
            }
        }
        if (sources.isNotEmpty()) {
            item { Text("Источники", fontSize = 20.sp) }
            items(sources) { source ->
                Text(listOfNotNull(source.quality, source.fileSizeBytes?.let { "%.1f ГБ".format(it / 1_073_741_824.0) }).joinToString(" · "))
            }
        }
        if (details.similarContent.isNotEmpty()) {
            item { Text("Похожие", fontSize = 20.sp) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(details.similarContent) { other ->
                        Button(onClick = { viewModel.load(other.slug, other.type) }) { Text(other.title) }
                    }
                }
            }
        }
    }
}
