/*
 * Key functions of lazy lists and grids that capture nothing, under the kind number the build gave
 * them (the char only tells this constructor apart). Kind 16 keys a catalogue filter row by its
 * FilterKind's name, and every other kind (19, a poster card;
 * the file grid's 25 and 26) a catalogue title, a ContentItem, by its id.
 */
package keys

import app.anime.ContentItem
import app.anime.FilterKind

/** The key of one item of the list or grid [kind] belongs to. */
class KeySelectors(val marker: Char, val kind: Int) : (Any?) -> Any {
    override fun invoke(item: Any?): Any = when (kind) {
        16 -> (item as FilterKind).name
        else -> (item as ContentItem).id
    }
}
