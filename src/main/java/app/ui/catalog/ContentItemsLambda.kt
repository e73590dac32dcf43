/*
 * Renders the grid cell at a given index as a ContentCard for the matching WatchProgress and
 * attaches click, long-click and layout-modifier handling. CatalogScreen builds one instance
 * inside its grid content and calls it from items(state.items.size).
 */
package app.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ContentItemsLambda(
    val items: List<app.anime.WatchProgress>,
    val navigator: app.player.KeyedRetryLoader,
    val onContentClick: (String, String) -> Unit,
    val viewModel: app.ui.catalog.CatalogViewModel,
    val layoutMode: Int,
) {

    @Composable
    operator fun invoke(item: LazyGridItemScope, index: Int) = with(item) {
        // The index must be below items.size, which holds because the grid's item count is taken
        // from the same list.
        val item = items[index]
        app.content.ContentCard(
            item = item,
            onClick = remember(navigator, item, index, onContentClick) {
                ContentItemClick(navigator, item, index, onContentClick)
            },
            onLongClick = remember(viewModel, item) { ContentItemLongClick(viewModel, item) },
            modifier = app.ui.catalog.itemModifier(
                modifier = Modifier,
                navigator = navigator,
                title = item.title,
                index = index,
                layoutMode = layoutMode
            )
        )
    }
}
