/*
 * The home screen (the navigation graph calls it SettingsScreen: the name the compiled route
 * content records). It shows what HomeViewModel holds: the featured banner, which turns to the
 * next title every 8 seconds as bannerIndexFlow moves (or by hand, left and right), "Продолжить просмотр" from the local watch
 * progress, then the rows of popular series, anime, films, new releases, recently added and
 * cartoons (HomeSectionItem's titles and order). Rows still loading show placeholderRow; when
 * every row failed, the error and a retry button. A row card opens its title through
 * onNavigate(slug, type); the banner and a continue-watching card through onOpen(slug, type, season).
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.Button
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.CatalogSection
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.WatchProgress
import app.content.ContentJob
import app.home.HomeErrorState
import app.home.HomeSuccessState
import app.home.HomeViewModel
import app.home.TvKeyEventHandler
import app.anime.Series
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onKeyEvent
import app.ui2.placeholderRow
import app.ui2.titledRow
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch

@Composable
internal fun SettingsScreen(
    onNavigate: (String, ContentType) -> Unit,
    onOpen: (String, ContentType, Int?) -> Unit,
    onSection: (CatalogSection) -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    val state by viewModel.featuredFlow.collectAsState()
    val bannerIndex by viewModel.bannerIndexFlow.collectAsState()
    val continueWatching by viewModel.heroFlow.collectAsState()
    LazyColumn(modifier.fillMaxSize().background(Color(0xFF101418)), contentPadding = PaddingValues(vertical = 24.dp)) {
        when (val current = state) {
            is HomeSuccessState -> {
                val featured = current.featuredItems.orEmpty().filterIsInstance<ContentItem>()
                if (featured.isNotEmpty()) {
                    item(key = "banner") {
                        // Left and right turn the banner by hand; the 8-second rotation starts over from there.
                        val turn = { step: Int ->
                            viewModel.bannerIndexState.value = (bannerIndex + step + featured.size) % featured.size
                            viewModel.restartBannerRotation()
                        }
                        FeaturedBanner(featured[bannerIndex % featured.size], onOpen, { turn(-1) }, { turn(1) })
                    }
                }
                val progress = continueWatching.filterIsInstance<WatchProgress>()
                if (progress.isNotEmpty()) {
                    item(key = "continue") { ContinueWatchingRow(progress, onOpen) }
                }
                val rows = listOf(
                    "Популярные сериалы" to current.popularSeries,
                    "Популярное аниме" to current.popularAnime,
                    "Популярные фильмы" to current.popularMovies,
                    "Новинки" to current.releases,
                    "Недавно добавленные" to current.recentlyAdded,
                    "Популярные мультфильмы" to current.popularCartoons,
                )
                // A popular row's "Все" opens its catalogue section (popular series: the popular route).
                val sections = mapOf(
                    "Популярные сериалы" to CatalogSection.POPULAR,
                    "Популярное аниме" to CatalogSection.ANIME,
                    "Популярные фильмы" to CatalogSection.MOVIES,
                    "Популярные мультфильмы" to CatalogSection.CARTOONS,
                )
                rows.forEachIndexed { index, (title, items) ->
                    item(key = title) {
                        // A row still on its way (null) keeps its place with grey cards.
                        if (items == null) placeholderRow(index, 6, Modifier) else if (items.isNotEmpty()) titledRow(title, null, items, onNavigate, onMore = sections[title]?.let { { onSection(it) } })
                    }
                }
            }
            is HomeErrorState -> item(key = "error") {
                Column(Modifier.fillMaxWidth().padding(48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(current.message, color = Color.White, fontSize = 18.sp)
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = { viewModel.viewModelScope.launch(block = ContentJob(true, viewModel, null)) }) {
                        Text("Повторить")
                    }
                }
            }
            else -> items(3) { placeholderRow(it, 6, Modifier) }
        }
    }
}

/**
 * The banner of one featured title: its backdrop (or poster), title, year and description. The
 * remote's keys go through TvKeyEventHandler: left and right turn the banner, enter opens the
 * title (a series at its featured season), up leaves to whatever is above.
 */
@Composable
private fun FeaturedBanner(item: ContentItem, onOpen: (String, ContentType, Int?) -> Unit, onPrevious: () -> Unit, onNext: () -> Unit) {
    // Attached to nothing, so its requestFocus fails and the up key is left to the default focus search.
    val above = remember { FocusRequester() }
    val keys = TvKeyEventHandler(false, onPrevious, false, onNext, above, item, onOpen)
    Surface(
        onClick = { onOpen(item.slug, item.type, (item as? Series)?.featuredSeason) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp).height(320.dp).onKeyEvent(keys),
    ) {
        Box(Modifier.fillMaxSize().background(Color(0xFF2A2D33))) {
            val art = item.backdrop ?: item.poster
            if (art != null) {
                AsyncImage(model = art, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
            Column(Modifier.align(Alignment.BottomStart).background(Color(0x99000000)).padding(24.dp)) {
                Text(item.title, color = Color.White, fontSize = 30.sp)
                if (item.year > 0) Text(item.year.toString(), color = Color.White, fontSize = 16.sp)
                val description = item.description
                if (description != null) {
                    Text(description, color = Color.White, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** "Продолжить просмотр": one card per title in progress, with the episode and how far it got. */
@Composable
private fun ContinueWatchingRow(progress: List<WatchProgress>, onOpen: (String, ContentType, Int?) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text("Продолжить просмотр", color = Color.White, fontSize = 20.sp, modifier = Modifier.padding(horizontal = 40.dp, vertical = 8.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 40.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            items(progress, key = { it.contentId + ":" + it.episodeId }) { entry ->
                Surface(onClick = { onOpen(entry.slug, entry.contentType, entry.seasonNumber) }, modifier = Modifier.width(240.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(entry.title, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        if (entry.seasonNumber != null && entry.episodeNumber != null) {
                            Text("Сезон ${entry.seasonNumber}, серия ${entry.episodeNumber}", fontSize = 13.sp)
                        }
                        Spacer(Modifier.height(8.dp))
                        Box(Modifier.fillMaxWidth().height(4.dp).background(Color(0xFF444444))) {
                            // The stored progress is a fraction; a server value in percent is brought to one.
                            val fraction = if (entry.progressPercent > 1f) entry.progressPercent / 100f else entry.progressPercent
                            Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).height(4.dp).background(Color(0xFFE53935)))
                        }
                    }
                }
            }
        }
    }
}
