/*
 * Adapts the items source to a lazy layout. The count, the content types and the fallback keys
 * come from items, and keyIndexMap supplies the preferred keys and the reverse index lookup. Each
 * item is composed through ComposeUtils.bindStateHolder with its key, its index, the pinned items
 * from state and a remembered ItemLambda.
 */
package ui.compose

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.rememberComposableLambda
import app.sync.AllocatorAdapter
import layout.ItemLambda
import app.content.ComposeUtils

class ItemProvider(
    private val state: BaseLoadControlConfig,
    private val items: GetAnimeFiltersContinuation,
    private val itemContent: ContinueStatus,
    private val keyIndexMap: AllocatorAdapter,
) : LazyLayoutItemProvider {

    override val itemCount: Int
        get() = items.summary().count

    override fun getKey(index: Int): Any =
        keyIndexMap.keyAt(index) ?: items.keyOf(index)

    override fun getIndex(value: Any): Int =
        keyIndexMap.indexOf(value)

    override fun getContentType(index: Int): Any? =
        items.typeAt(index)

    @Composable
    override fun Item(index: Int, value: Any) {
        ComposeUtils.bindStateHolder(
            value,
            index,
            state.pinnedItems,
            rememberComposableLambda(-824725566, true, ItemLambda(index, 1, this)),
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemProvider) return false
        // Equality and hashCode depend only on items, so providers with different state,
        // itemContent or key maps still compare equal.
        return items == other.items
    }

    override fun hashCode(): Int = items.hashCode()
}
