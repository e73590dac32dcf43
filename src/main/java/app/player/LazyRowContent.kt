/*
 * One callable object does two unrelated jobs, and the constructor that built it decides which.
 * Built from a catalog section, it adds the section's items to the LazyList scope it is given,
 * plus an optional trailing filter entry. Built from piece data, it answers yes or no for the
 * piece index it is given. Each constructor puts its inputs into the same generic fields and sets
 * kind, and invoke casts them back, so a field only means something for the kind that wrote it.
 */
package app.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import app.catalog.CatalogItemContent
import app.lambdas.StatelessLambda
import app.lists.ItemKeyLambda
import app.listtypes.ItemTypeLambda
import app.anime.CatalogCollection
import account.SectionCatalogUiState
import java.io.Serializable
import org.tordelor.torrent.libtorrent.HybridWindowScheduler
import org.tordelor.torrent.libtorrent.PieceBitfield

/**
 * Kind 0 fills a catalog LazyRow, kind 1 tells whether a piece index is kept.
 */
class LazyRowContent : (Any?) -> Any? {
    /**
     * Chooses the branch in invoke: 0 comes from the catalog constructor and 1 from the piece
     * constructor. Every value other than 0 takes the piece branch.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Serializable?
    val fourth: Any?
    val threshold: Int

    constructor(
        source: SectionCatalogUiState,
        filter: (() -> Any?)?,
        state: CatalogCollection,
        owner: (Any?) -> Any?,
        minIndex: Int,
    ) {
        kind = 0
        first = source
        second = filter
        third = state
        fourth = owner
        // In the catalog case this value is only passed on to the filter entry and is never
        // compared here.
        threshold = minIndex
    }

    constructor(
        source: PieceBitfield,
        filter: HashSet<Int>,
        minIndex: Int,
        state: LinkedHashSet<Int>,
        owner: HybridWindowScheduler,
    ) {
        kind = 1
        first = source
        second = filter
        // Available pieces at or above this index are always kept; lower ones must also be in
        // state or pinned.
        threshold = minIndex
        third = state
        fourth = owner
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val source = first as SectionCatalogUiState
                val filter = second as (() -> Any?)?
                val state = third as CatalogCollection
                val owner = fourth as (Any?) -> Any?
                val scope = arg as LazyListScope
                val items = source.items
                scope.items(
                    items.size,
                    ItemKeyLambda(StatelessLambda(24), 9, items),
                    ItemTypeLambda(2, items),
                    { index -> CatalogItemContent(items, source, state, owner, 1)(this, index) },
                )
                // The filter entry is only shown when a filter action is given.
                if (filter != null) {
                    scope.item(
                        key = "filter",
                        content = { FilterItemContent(threshold, filter)(this) },
                    )
                }
                return Unit
            }
            else -> {
                val source = first as PieceBitfield
                val filter = second as HashSet<Int>
                val state = third as LinkedHashSet<Int>
                val owner = fourth as HybridWindowScheduler
                val index = arg as Int
                // A piece that is already held or listed in filter is kept. Any other piece must
                // be available and also be at or above threshold, in state, or pinned. Example:
                // with threshold 10, an available but unheld index 4 that is listed nowhere gives
                // false, while an available index 12 gives true.
                return source.havePiece(index) || filter.contains(index) ||
                    source.seenPiece(index) && (index >= threshold || state.contains(index) || owner.pinnedPieces.contains(index))
            }
        }
    }
}
