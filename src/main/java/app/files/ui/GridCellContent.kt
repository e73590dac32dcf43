/*
 * Draws one cell by index and casts its loosely typed constructor arguments to the shape that
 * branch expects. Branch 0 renders a catalog ContentCard whose focus modifier needs the loader,
 * the item id, the index and the current last index. Branch 1 renders a CollectionTab, and any
 * other branch renders a FilterOption. Arguments passed in another branch's shape fail with
 * ClassCastException at the first cast.
 */
package app.files.ui

import account.SectionCatalogUiState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.anime.CatalogCollection
import app.anime.ContentItem
import app.anime.FilterItem
import app.cards.ContentCard
import app.focus.gridItemFocus
import app.player.FilterOption
import app.player.KeyedRetryLoader
import app.tabs.CollectionTab

// Item bodies of three lists; the meaning of viewModel, callback and state depends on branch.
class GridCellContent(
    private val items: List<*>,
    private val viewModel: Any?,
    private val callback: Any?,
    private val state: Any?,
    private val branch: Int
) {

    /**
     * Casts to Function1 or Function2 check only the interface, so wrong parameter types surface
     * only when the lambda is called.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: Any, index: Int) {
        when (branch) {
            0 -> {
                val onSelect = callback as Function2<Any?, Any?, Unit>
                val focusState = viewModel as KeyedRetryLoader
                val item = items[index] as ContentItem
                ContentCard(
                    item = item,
                    width = 100.dp,
                    modifier = Modifier.gridItemFocus(
                        focusState,
                        item.id,
                        index,
                        ((state as MutableState<*>).value as SectionCatalogUiState).items.lastIndex
                    ),
                    onClick = { onSelect(item, index) }
                )
            }

            1 -> {
                val onCollectionSelected = state as Function1<CatalogCollection, Unit>
                val collection = items[index] as CatalogCollection
                val catalog = viewModel as Map<CatalogCollection, String>
                // A label stored in catalog.labels overrides the item's own label, and a missing
                // map entry falls back to collection.label.
                val displayLabel = catalog[collection] ?: collection.label
                // This is an identity test, so an equal but different instance is not selected,
                // and a null callback selects no tab.
                val selected = collection === (callback as CatalogCollection?)
                CollectionTab(displayLabel, selected, onClick = { onCollectionSelected(collection) })
            }

            else -> {
                val optionsState = state as MutableState<*>
                val onSelect = callback as Function2<Any?, Any?, Unit>
                val option = items[index] as FilterItem
                val text = option.label
                // The option is selected when its value equals the viewModel string, so a null
                // string matches only a null value.
                val selected = option.value == (viewModel as String?)
                // optionsState.value is read when the click happens, not when the cell is
                // composed.
                FilterOption(text, selected, onClick = { onSelect(option, optionsState.value) })
            }
        }
    }
}
