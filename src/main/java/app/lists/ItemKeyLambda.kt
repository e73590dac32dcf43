/*
 * The key function a lazy list takes when it is given a count instead of a list: the key of the
 * item at an index, worked out by the item key function the list was given. LazyRowContent's
 * catalogue row passes it to LazyListScope.items.
 */
package app.lists

/** Key of `items[index]` through [keyOf]; [kind] is the number the build gave this shape. */
class ItemKeyLambda(
    val keyOf: (Any?) -> Any?,
    val kind: Int,
    val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = checkNotNull(keyOf(items[index]))
}
