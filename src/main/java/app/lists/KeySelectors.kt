/*
 * Key functions of lazy-list items that capture nothing, under the kind number the build gave
 * them. Kind 10 keys the rows of the about list: a section by its title, a library entry by the
 * library's id. LazyListContent keys its list kind 0 with it.
 */
package app.lists

import app.actions.AboutLibraryEntry
import app.actions.AboutSection

/** The lazy-list key of an item of the list [kind] belongs to. */
class KeySelectors(val kind: Int) : (Any?) -> Any {
    override fun invoke(item: Any?): Any = when (item) {
        is AboutSection -> "section/" + item.title
        else -> (item as AboutLibraryEntry).library.id
    }
}
