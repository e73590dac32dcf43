/*
 * Key functions of the player's lazy lists that capture nothing, under the kind number the build
 * gave them. Kind 10 keys an episode row by the episode's id, kind 13 a poster card by the title's
 * id. LazyListContent keys its list kinds 1 and 3 with them.
 */
package app.player

import app.anime.ContentItem
import app.anime.Episode

/** The lazy-list key of an item: an episode's id for [kind] 10, a catalogue title's id otherwise. */
class PlayerKeySelectors(val kind: Int) : (Any?) -> Any {
    override fun invoke(item: Any?): Any = when (kind) {
        10 -> (item as Episode).id
        else -> (item as ContentItem).id
    }
}
