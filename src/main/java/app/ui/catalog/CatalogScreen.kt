/*
 * Shows the watch-progress catalog with a row of type filter buttons above a grid chosen from the
 * view model state. The flow of this state decides whether a spinner, an error, an empty message
 * or the item grid is shown. A derived flag watches the grid's scroll position and asks the view
 * model for more items when the last item comes into view. The remembered loader is restored once
 * and then passed into every item cell.
 */
package app.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import theme.AppColors

/**
 * Pairs of content type key and button label. Null means no filter, and the first element is what
 * selectType receives.
 */
val filterOptions = listOf(
    null to "Все",
    "movie" to "Фильмы",
    "tv_series" to "Сериалы",
    "cartoon" to "Мультфильмы",
    "cartoon_series" to "Мультсериалы",
    "anime" to "Аниме"
)

@Composable
fun CatalogScreen(
    onContentClick: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CatalogViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val listState = rememberLazyGridState()
    // Passed to every cell through ContentItemsLambda, both for clicks and for itemModifier.
    val navigator = rememberKeyedRetryLoader()

    // Keyed on Unit, so restore runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        navigator.focusTarget()
    }

    // True once the last item of the grid becomes visible.
    val shouldLoadMore by remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            // With no visible items this falls back to 0, and the totalItemsCount > 0 check below
            // then keeps the flag false for an empty grid.
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: with 20 items and index 19 visible, 19 >= 19 gives true, while a last
            // visible index of 18 gives false.
            layoutInfo.totalItemsCount > 0 && lastVisibleIndex >= layoutInfo.totalItemsCount - 1
        }
    }
    // Restarts only when the flag flips, so reaching the bottom asks for more once per
    // false-to-true change. Nothing is requested while a load is running.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && !state.isLoading) {
            viewModel.loadMore()
        }
    }

    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            filterOptions.forEach { (type, label) ->
                val selected = state.selectedType == type
                Button(
                    onClick = { viewModel.selectType(type) },
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(20)),
                    colors = ButtonDefaults.colors(
                        containerColor = if (selected) AppColors.primary else AppColors.surface,
                        focusedContainerColor = if (selected) AppColors.primary else AppColors.surface.copy(alpha = 0.8f),
                        pressedContainerColor = if (selected) AppColors.primary else AppColors.surface.copy(alpha = 0.8f)
                    )
                ) {
                    Text(label)
                }
            }
        }

        when {
            // Checked first, so a load with no items yet shows a single spinner cell; with items
            // loaded, the grid stays and shows its own bottom spinner.
            state.isLoading && state.items.isEmpty() -> {
                LazyVerticalGrid(columns = GridCells.Adaptive(160.dp), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 40.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    item { ProgressItemContent(this) }
                }
            }
            // An error takes over the screen only when there are no items. If items exist, the
            // grid is shown instead.
            state.error != null && state.items.isEmpty() -> {
                app.content.ErrorMessage(message = state.error!!, onRetry = viewModel::retry)
            }
            state.items.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The wording depends on whether a type filter is active.
                    Text(text = if (state.selectedType != null) "Нет записей для выбранного фильтра" else "Вы ещё ничего не смотрели", color = AppColors.textSecondary, fontSize = 16.sp)
                }
            }
            else -> {
                // Only this grid is bound to listState, which is what shouldLoadMore reads.
                LazyVerticalGrid(columns = GridCells.Adaptive(160.dp), modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(horizontal = 40.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Built inside the grid content, so a fresh instance holds the current
                    // state.items. layoutMode 0 is passed on to itemModifier.
                    val itemContent = ContentItemsLambda(
                        items = state.items,
                        navigator = navigator,
                        onContentClick = onContentClick,
                        viewModel = viewModel,
                        layoutMode = 0
                    )
                    // One cell per item. Only the index is passed, and ContentItemsLambda looks up
                    // the item in its own list.
                    items(state.items.size) { index -> itemContent(this, index) }
                    if (state.isLoading) {
                        item { ProgressItemContent(this) }
                    }
                }
            }
        }
    }
}
