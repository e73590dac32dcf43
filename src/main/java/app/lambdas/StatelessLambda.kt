/*
 * A lambda that captures nothing, under the kind number the build gave it. Kind 24 is the key of a
 * catalogue title in a lazy list, the title's id; LazyRowContent keys its row's items with it
 * through ItemKeyLambda.
 */
package app.lambdas

import app.anime.ContentItem

/** The lazy-list key of a catalogue title ([kind] 24): its id. */
class StatelessLambda(val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = (item as ContentItem).id
}
