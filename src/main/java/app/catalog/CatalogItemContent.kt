/*
 * One title of a section catalogue's row: the poster card of the item at the index, which hands
 * the title to the row's open callback when clicked. LazyRowContent's catalogue kind draws each
 * item with it; it keeps the section's state and the collection the row was built from.
 */
package app.catalog

import account.SectionCatalogUiState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.anime.CatalogCollection
import app.anime.ContentItem
import app.ui2.posterCard

class CatalogItemContent(
    val items: List<Any>,
    val state: SectionCatalogUiState,
    val collection: CatalogCollection,
    val onOpen: (Any?) -> Any?,
    val kind: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The row's count is items.size, so index is always inside the list.
        val item = items[index] as ContentItem
        posterCard(item, { onOpen(item) })
    }
}
