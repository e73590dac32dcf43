/*
 * Wraps a list in a one-argument function. Kind 5 returns the element at a numeric index as an
 * Int, and kinds above 16 call every element as a listener with the argument.
 */
package app.actions

import app.cache2.ListHost
import kotlin.jvm.internal.Lambda

/** `(Any?) -> Any?` closure over [items]; [kind] selects element lookup or fan-out to listeners. */
class IndexedListLambda(private val kind: Int, private val items: List<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * The host is not kept; objects built this way always do the Int lookup.
     */
    constructor(host: ListHost, items: List<Any?>) : this(5, items)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(index: Any?): Any? = when (kind) {
        5 -> items[(index as Number).toInt()] as Int
        in 0..16 -> {
            items[(index as Number).toInt()]
            null
        }
        else -> {
            // Listeners run in list order; if one throws, the rest are not called.
            for (i in items.indices) (items[i] as (Any?) -> Unit).invoke(index)
            Unit
        }
    }
}
