/*
 * Shows the watchlist as a poster grid beneath a row of content-type filter buttons, driven by the
 * view model's uiState flow. A filter click calls setContentType and scrolls back to the top.
 * Reaching the last grid item asks the view model for another page. The body switches between a
 * placeholder grid, an error, an empty message and the item grid according to the state. One grid
 * state is shared by the scroll reset and the load-more check, and only the item grid uses it.
 */
package app.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import app.content.ErrorMessage
import theme.AppColors as DtfColors
import kotlinx.coroutines.launch

/**
 * Each pair maps the key passed to setContentType to its button label. The null key means no
 * filter, and its button is selected when uiState.contentType is null.
 */
val contentTypes = listOf<Pair<String?, String>>(
    null to "Все",
    "movie" to "Фильмы",
    "tv_series" to "Сериалы",
    "cartoon" to "Мультфильмы",
    "cartoon_series" to "Мультсериалы",
    "anime" to "Аниме"
)

@Composable
fun WatchlistContent(
    onContentClick: (Int, String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: StateViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val listState = rememberLazyGridState()
    // Requested once on first composition and handed to watchlistItems; the placeholder grid does
    // not receive it.
    val initialFocus = rememberInitialFocus()
    val scope = rememberCoroutineScope()

    // True once the last item of the grid is visible
    val shouldLoadMore by remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            // When listState is not attached to a visible grid, visibleItemsInfo is empty and this
            // yields false. Example: with 20 items and index 19 visible, 19 >= 20 - 1 gives true.
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf false
            lastVisible >= layoutInfo.totalItemsCount - 1
        }
    }

    // Runs again only when shouldLoadMore changes value. The hasMore and isLoadingMore checks
    // block a request when no pages remain or one is already running.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && uiState.hasMore && !uiState.isLoadingMore) {
            viewModel.loadMore()
        }
    }

    LaunchedEffect(Unit) {
        initialFocus.request()
    }

    Column(modifier = modifier.fillMaxSize()) {
        // Content type filter
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            contentTypes.forEach { (key, label) ->
                val isSelected = uiState.contentType == key
                // The click changes the filter and then scrolls back to the top. scrollToItem
                // suspends, so it runs in the remembered coroutine scope.
                Button(
                    onClick = {
                        viewModel.setContentType(key)
                        scope.launch { listState.scrollToItem(0) }
                    },
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(20)),
                    colors = ButtonDefaults.colors(
                        containerColor = if (isSelected) DtfColors.Accent else DtfColors.Surface,
                        focusedContainerColor = if (isSelected) DtfColors.Accent else DtfColors.Surface.copy(alpha = 0.8f),
                        pressedContainerColor = if (isSelected) DtfColors.Accent else DtfColors.Surface.copy(alpha = 0.8f)
                    )
                ) {
                    Text(label)
                }
            }
        }

        when {
            // Branch order matters: loading takes precedence over everything else. An error shows
            // only when there are no items, so a failure over loaded items still falls through to
            // the item grid.
            uiState.isLoading -> LazyVerticalGrid(
                columns = PosterGridCells(),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 40.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // This grid is not given listState, so shouldLoadMore stays false while the
                // placeholders are shown.
                posterPlaceholders()
            }
            // The error is known to be non-null here because the branch condition checked it.
            uiState.error != null && uiState.items.isEmpty() -> ErrorMessage(uiState.error!!, viewModel::retry)
            uiState.items.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The message depends on whether a filter is active; a null contentType means the
                // whole list is empty.
                Text(
                    if (uiState.contentType != null)
                        "В моём списке нет ничего из этого раздела"
                    else
                        "Список пуст — добавляйте контент кнопкой «В мой список»",
                    color = DtfColors.TextSecondary,
                    fontSize = 16.sp
                )
            }
            else -> LazyVerticalGrid(
                columns = PosterGridCells(),
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 40.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                watchlistItems(uiState.items, initialFocus, onContentClick)
            }
        }
    }
}
