/*
 * Registers one entry per ContentItem with the scope through E, passing the item count, a key
 * lambda, a content-type lambda and a GridItemRow that draws each index. The kind flag picks
 * between two configurations that are the same apart from their selector and lambda variant
 * numbers and the GridItemRow branch they use. Kind 0 pairs with row variant 1, and any other
 * value pairs with row variant 0.
 */
package app.filegrid

import app.anime.ContentItem
import app.lambdas.s_2
import keys.KeySelectors
import lists.ListKeyLambda
import app.player.KeyedRetryLoader
import r0.b_2
import selectors.ListTypeLambda
import u.h_2
import u.t_2

public class GridContentBuilder(
    public val items: List<ContentItem>,
    public val state: t_2,
    public val selection: s_2,
    public val files: KeyedRetryLoader,
    public val onItemClick: Function2<Any?, Any, Unit>,
    public val kind: Int
) : Function1<h_2, Unit> {
    override fun invoke(scope: h_2) {
        when (kind) {
            0 -> {
                val keySelector = KeySelectors('\u0000', 25)
                val size = items.size
                val keyLambda = ListKeyLambda(keySelector, 10, items)
                val typeLambda = ListTypeLambda(16, items)
                // Items is passed twice: once as the indexed list and once as itemKeys, whose last
                // index tells each cell where the grid ends.
                val row = GridItemRow(items, state, selection, files, items, onItemClick, 1)
                scope.E(size, keyLambda, typeLambda, b_2(1229287273, row, true))
            }
            else -> {
                val keySelector = KeySelectors('\u0000', 26)
                val size = items.size
                val keyLambda = ListKeyLambda(keySelector, 9, items)
                val typeLambda = ListTypeLambda(15, items)
                val row = GridItemRow(items, state, selection, files, items, onItemClick, 0)
                scope.E(size, keyLambda, typeLambda, b_2(1229287273, row, true))
            }
        }
    }
}
