/*
 * Builds the per-index content lambda for a lazy list, drawing each item as a ContentCard with a
 * remembered click handler and the tabItemFocus modifier.
 */
package app.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.anime.ContentItem
import app.player.KeyedRetryLoader
import app.ui2.posterCard
import app.data.watch.tabItemFocus

/**
 * The index must lie within items, and the click handler is rebuilt only when the item or the index
 * changes.
 */
fun tabItemLambda(
    items: List<ContentItem>,
    focusState: KeyedRetryLoader,
    itemIndex: Int,
    onItemClick: (ContentItem, Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]

    val onClick = remember(item, index) {
        { onItemClick(item, index) }
    }

    posterCard(
        item,
        onClick,
        Modifier.tabItemFocus(focusState, item.id, index, itemIndex),
    )
}
