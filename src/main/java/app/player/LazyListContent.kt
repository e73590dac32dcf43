/*
 * Fills a lazy list scope with one entry per element of items. Keys come from a lambda built on
 * highlight, and each entry is drawn by ListItemContent with the three indexes and the two extra
 * lists.
 */
package app.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import app.actions.IndexedListLambda as ListLambda
import lambdas.MultiLambda

class LazyListContent(
    @JvmField val items: List<*>,
    @JvmField val highlight: PanelCursor,
    @JvmField val firstIndex: Int?,
    @JvmField val firstList: List<*>,
    @JvmField val secondIndex: Int?,
    @JvmField val thirdIndex: Int?,
    @JvmField val secondList: List<*>,
    @JvmField val thirdList: List<*>
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // The argument must be a LazyListScope; any other value throws ClassCastException.
        val scope = o as LazyListScope
        val keyLambda = MultiLambda(6, highlight)
        val list = this.items
        val size = list.size
        val key = { index: Int -> keyLambda(list[index]) }
        val contentType = ListLambda(9, list)
        val itemContent = ListItemContent(list, firstIndex, firstList, secondIndex, thirdIndex, secondList, thirdList)
        val content = composableLambdaInstance(-1091073711, true, itemContent)
        scope.items(size, key, contentType) { index -> content.invoke(this, index, currentComposer, 0) }
        return Unit
    }
}
