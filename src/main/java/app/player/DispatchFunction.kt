/*
 * Implements many small one-argument callbacks as a single class, with the behaviour picked by the
 * kind fixed at construction. Some kinds extract a key or id from a typed argument, some return a
 * constant or Unit whatever the argument, two configure a JSON builder, and one adds an empty grid
 * item.
 */
package app.player

import androidx.compose.foundation.lazy.grid.LazyGridScope
import app.anime.ContentItem
import app.anime.Episode
import app.anime.FilterItem
import app.anime.Genre
import app.anime.TorrentCandidate
import app.preparation.SourceFailureReason
import app.preparation.keyOf
import kotlinx.serialization.json.JsonBuilder

/** Small callbacks selected by [kind]: key selectors, fixed predicates, no-op handlers and JSON setup. */
class DispatchFunction(val kind: Int) : (Any?) -> Any? {
    /**
     * Each kind casts its argument to the type it expects, so passing the wrong type throws
     * ClassCastException. Every kind outside 0 to 28 falls through to x_2.e with the argument cast
     * to a map entry.
     */
    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> (o as Genre).name
        1 -> (o as FilterItem).value
        2 -> false
        3 -> Unit
        4 -> Unit
        5 -> false
        6 -> Unit
        7 -> Unit
        8 -> Unit
        9 -> null
        10 -> (o as Episode).id
        11 -> o
        12 -> (o as FilterItem).value
        13 -> (o as ContentItem).id
        14 -> Unit
        // Kind 15 sets both ignoreUnknownKeys and coerceInputValues, while kind 27 sets only
        // ignoreUnknownKeys; both return Unit after mutating the builder.
        15 -> with(o as JsonBuilder) {
            ignoreUnknownKeys = true
            coerceInputValues = true
            Unit
        }
        16 -> false
        17 -> false
        18 -> Unit
        19 -> true
        20 -> false
        21 -> false
        22 -> (o as TorrentCandidate).sourceId
        // Failure reasons are reduced to their key via keyOf.
        23 -> keyOf(o as SourceFailureReason)
        24 -> false
        25 -> Unit
        26 -> true
        27 -> with(o as JsonBuilder) {
            ignoreUnknownKeys = true
            Unit
        }
        28 -> {
            (o as LazyGridScope).item { }
            Unit
        }
        else -> (o as Map.Entry<*, *>).let { kotlinx.serialization.json.JsonPrimitive(it.key as String).toString() + ":" + it.value }
    }
}
