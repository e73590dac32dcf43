/*
 * The content-type function a lazy list takes with a count: the class of the item at an index, so
 * the list reuses a section header's slot for a header and a row's slot for a row. LazyListContent
 * passes it to LazyListScope.items for each of its lists.
 */
package app.actions

/** The class of `items[index]`, null for a null item; [kind] is the build's number. */
class LazyListItemType(
    val kind: Int,
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.javaClass
}
