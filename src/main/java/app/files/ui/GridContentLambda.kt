/*
 * Fills a lazy grid from a state holder and picks the cell kind by mode. Mode 0 expects
 * SectionCatalogUiState and draws every cell through one GridCellContent in branch 0. Any other
 * mode expects WatchlistUiState and draws WatchlistGridCell. Both paths key cells by item id and
 * add one extra loading cell while the state's loading flag is set.
 */
package app.files.ui

import account.SectionCatalogUiState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import app.downloads.WatchlistGridCell
import app.downloads.WatchlistLoadingItem
import app.downloads.WatchlistUiState
import app.player.KeyedRetryLoader

class GridContentLambda(
    private val state: MutableState<*>,
    private val viewModel: KeyedRetryLoader,
    private val onSelect: Function2<Any?, Any?, Unit>,
    private val mode: Int
) : Function1<LazyGridScope, Unit> {

    override fun invoke(scope: LazyGridScope) {
        when (mode) {
            0 -> {
                val items = (state.value as SectionCatalogUiState).items
                // One GridCellContent instance serves every cell, and it looks up its own item by
                // index.
                val content = GridCellContent(items, viewModel, onSelect, state, 0)
                scope.items(
                    count = items.size,
                    key = { index -> items[index].id }
                ) { index ->
                    content(this, index)
                }
                if ((state.value as SectionCatalogUiState).isLoadingMore) {
                    scope.item(content = IconItemContent)
                }
            }

            else -> {
                // lastIndex is computed once for all cells and is -1 when the list is empty.
                val lastIndex = (state.value as WatchlistUiState).items.lastIndex
                val items = (state.value as WatchlistUiState).items
                scope.items(
                    count = items.size,
                    key = { index -> items[index].id }
                ) { index ->
                    WatchlistGridCell(items, viewModel, lastIndex, onSelect, index)
                }
                if ((state.value as WatchlistUiState).isLoading) {
                    scope.item(content = WatchlistLoadingItem)
                }
            }
        }
    }
}
