/*
 * The search results: the found titles as poster cards in the catalogue's adaptive grid. Each card
 * keeps its focus through the screen's KeyedRetryLoader (as the catalogue's cells do) and hands
 * the item and its index to onSelect when pressed. ContentRenderer and ActionInvoker draw it.
 */
package app.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.anime.ContentItem
import app.cards.ContentCard
import app.focus.gridItemFocus
import app.player.KeyedRetryLoader

@Composable
fun SearchScreen(
    results: List<*>,
    onSelect: (Any?, Any?) -> Unit,
    loader: KeyedRetryLoader,
    modifier: Modifier? = null,
) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = (modifier ?: Modifier).fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 40.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        items(results.size) { index ->
            val item = results[index] as ContentItem
            ContentCard(
                item = item,
                width = 160.dp,
                modifier = Modifier.gridItemFocus(loader, item.id, index, results.lastIndex),
                onClick = { onSelect(item, index) },
            )
        }
    }
}
