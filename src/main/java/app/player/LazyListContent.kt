/*
 * Fills a lazy list scope with one entry per element of items. Keys come from a lambda built on
 * highlight, and each entry is drawn by ListItemContent with the three indexes and the two extra
 * lists.
 */
package app.player

import callbacks.ListLambda
import lambdas.MultiLambda

class LazyListContent(
    @JvmField val items: List<*>,
    @JvmField val highlight: LazyListHighlightInfo,
    @JvmField val firstIndex: Int?,
    @JvmField val firstList: List<*>,
    @JvmField val secondIndex: Int?,
    @JvmField val thirdIndex: Int?,
    @JvmField val secondList: List<*>,
    @JvmField val thirdList: List<*>
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // The argument must be a t.h_2; any other value throws ClassCastException.
        val scope = o as t.h_2
        val keyLambda = MultiLambda(6, highlight)
        val list = this.items
        val size = list.size
        val key = a0.v_2(keyLambda, 15, list)
        val contentType = ListLambda(9, list)
        val itemContent = ListItemContent(list, firstIndex, firstList, secondIndex, thirdIndex, secondList, thirdList)
        scope.E(size, key, contentType, r0.b_2(-1091073711, itemContent, true))
        return Unit
    }
}
