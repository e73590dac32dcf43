/*
 * The options column of the catalogue's filter panel (FilterScreenContent's panel form), as the
 * content of its LazyColumn: first a "Все" chip (ContentRenderer kind 1), which the sort group
 * leaves out, as it always has one sort in force, then one chip an option (GridCellContent branch
 * 2), keyed by the option's value, the one equal to selectedKey marked. A pick hands onSelect the
 * option, null for "Все", and the filters as they stand at the press.
 */
package app.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import app.actions.ContentRenderer
import app.actions.IndexedListLambda
import app.anime.CatalogFilters
import app.files.ui.GridCellContent

/**
 * [kind] is this list's number in the merged lambda group the panel's lists came from (1, the
 * only one the panel builds); it picks nothing here.
 */
class OptionItemsContent(
    private val options: List<*>,
    private val filters: MutableState<CatalogFilters>,
    private val selectedKey: String?,
    private val onSelect: Function2<*, *, *>,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // filterOptions hands the sort group the filters' own sortOptions list, so that list is
        // the one left without "Все".
        if (options !== filters.value.sortOptions) {
            val all = composableLambdaInstance(-1149630832, true, ContentRenderer(selectedKey, onSelect, filters, 1))
            scope.item("all") { all(this, currentComposer, 0) }
        }
        val keyOf = DispatchFunction(12)
        scope.items(
            options.size,
            { index: Int -> keyOf(options[index]) as Any },
            IndexedListLambda(7, options),
        ) { index -> GridCellContent(options, selectedKey, onSelect, filters, 2)(this, index) }
    }
}
