/*
 * Registers one entry per ContentItem with the scope through E, passing the item count, a key
 * lambda, a content-type lambda and a GridItemRow that draws each index. The kind flag picks
 * between two configurations that are the same apart from their selector and lambda variant
 * numbers and the GridItemRow branch they use. Kind 0 pairs with row variant 1, and any other
 * value pairs with row variant 0.
 */
package app.filegrid

import app.anime.ContentItem
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import keys.KeySelectors
import app.player.KeyedRetryLoader

public class GridContentBuilder(
    public val items: List<ContentItem>,
    public val state: LazyGridState,
    public val selection: FocusRequester,
    public val files: KeyedRetryLoader,
    public val onItemClick: Function2<Any?, Any, Unit>,
    public val kind: Int
) : Function1<LazyGridScope, Unit> {
    override fun invoke(scope: LazyGridScope) {
        when (kind) {
            0 -> {
                val keySelector = KeySelectors('\u0000', 25)
                val size = items.size
                val keyLambda = ListKeyLambda(keySelector, 10, items)
                val typeLambda = ListTypeLambda(16, items)
                // Items is passed twice: once as the indexed list and once as itemKeys, whose last
                // index tells each cell where the grid ends.
                val row = GridItemRow(items, state, selection, files, items, onItemClick, 1)
                scope.items(size, keyLambda, null, typeLambda, composableAs<@Composable LazyGridItemScope.(Int) -> Unit>(composableLambdaInstance(1229287273, true, row)))
            }
            else -> {
                val keySelector = KeySelectors('\u0000', 26)
                val size = items.size
                val keyLambda = ListKeyLambda(keySelector, 9, items)
                val typeLambda = ListTypeLambda(15, items)
                val row = GridItemRow(items, state, selection, files, items, onItemClick, 0)
                scope.items(size, keyLambda, null, typeLambda, composableAs<@Composable LazyGridItemScope.(Int) -> Unit>(composableLambdaInstance(1229287273, true, row)))
            }
        }
    }
}
