/*
 * The click of a poster card in ListItemContent's title rows (variant 3 and the default one): it
 * records the card's focus key in the row's focus memory, so focus comes back to the card, and
 * opens the title through onOpen(slug, type), as titledRow's cards do. kind tells the two rows
 * apart (0 the selectable row, 1 the plain one); both open the same way.
 */
package app.catalog

import app.anime.ContentItem
import app.player.KeyedRetryLoader

class OpenItemAction(
    private val focusStore: KeyedRetryLoader,
    private val focusKey: String,
    private val onOpen: Function2<*, *, *>,
    private val item: ContentItem,
    private val kind: Int,
) : () -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        focusStore.setTarget(-1, focusKey)
        (onOpen as (Any?, Any?) -> Any?)(item.slug, item.type)
    }
}
