/*
 * The content-type function a lazy list takes with a count: the type of the item at an index, so
 * the list reuses a film's slot for a film and a series' slot for a series. LazyRowContent's
 * catalogue row passes it to LazyListScope.items.
 */
package app.listtypes

import app.anime.ContentItem

/** The [ContentItem.type] of `items[index]`, null for an item that is not a title; [kind] is the build's number. */
class ItemTypeLambda(
    val kind: Int,
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = (items[index] as? ContentItem)?.type
}
