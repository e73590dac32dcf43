/*
 * The bodies of the My screen's first two tabs (TabsLayout): My list shows the watchlist through
 * WatchlistContent and its StateViewModel, History the watch history through CatalogScreen and its
 * CatalogViewModel. Both hand the clicked title and its index in the grid to onContentClick, which
 * opens its details.
 */
package app.downloads

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.Movie
import app.anime.Series
import app.anime.SeriesStatus
import app.anime.VideoQuality
import app.anime.WatchProgress
import app.ui.catalog.CatalogScreen
import app.ui.catalog.CatalogViewModel

@Composable
fun MyListTab(
    onContentClick: (ContentItem, Int) -> Unit,
    viewModel: StateViewModel = hiltViewModel(),
) {
    WatchlistContent(
        onContentClick = { index, _ ->
            viewModel.uiState.value.items.getOrNull(index)?.let { onContentClick(it, index) }
        },
        viewModel = viewModel,
    )
}

@Composable
fun HistoryTab(
    onContentClick: (ContentItem, Int) -> Unit,
    viewModel: CatalogViewModel = hiltViewModel(),
) {
    CatalogScreen(
        onContentClick = { slug, _ ->
            val items = viewModel.state.value.items
            val index = items.indexOfFirst { it.slug == slug }
            if (index >= 0) onContentClick(items[index].toContentItem(), index)
        },
        viewModel = viewModel,
    )
}

/** A history entry as the title it was watched from: enough for its details screen to load it by slug and type. */
private fun WatchProgress.toContentItem(): ContentItem =
    if (contentType == ContentType.SERIES || episodeId != null) {
        Series(id = contentId, slug = slug, title = title, year = 0, quality = VideoQuality(""), poster = poster,
            type = contentType, startYear = 0, status = SeriesStatus.ONGOING)
    } else {
        Movie(id = contentId, slug = slug, title = title, year = 0, quality = VideoQuality(""), poster = poster, type = contentType)
    }
