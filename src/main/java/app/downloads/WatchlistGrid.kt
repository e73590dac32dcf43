/*
 * The grid pieces of the My list tab (WatchlistContent): the poster column width, the grey cards
 * shown while the first page loads, the poster cards of the watchlist's titles, and the focus the
 * tab asks for once on entry. rememberInitialFocus's request lands on the first card; when the
 * cards aren't there yet (the page still loading) it waits, and the first card takes focus as soon
 * as it is placed. A card's click hands its index and slug to onContentClick.
 */
package app.downloads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.anime.ContentItem
import app.focus.tryRequestFocus
import app.ui2.posterCard

/** Columns as wide as a poster card. */
fun PosterGridCells(): GridCells = GridCells.Adaptive(150.dp)

/** Twelve grey poster-shaped cells. */
fun LazyGridScope.posterPlaceholders() {
    items(12) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(Color(0xFF2A2D33), RoundedCornerShape(8.dp)))
    }
}

class InitialFocus {
    val requester = FocusRequester()
    var pending = false
        private set

    /** Focuses the first card now, or as soon as it is placed. */
    fun request() {
        pending = !requester.tryRequestFocus()
    }

    fun placed() {
        if (pending) pending = !requester.tryRequestFocus()
    }
}

@Composable
fun rememberInitialFocus(): InitialFocus = remember { InitialFocus() }

fun LazyGridScope.watchlistItems(
    items: List<ContentItem>,
    initialFocus: InitialFocus,
    onContentClick: (Int, String) -> Unit,
) {
    items(items.size, key = { items[it].id }) { index ->
        val item = items[index]
        if (index == 0) {
            posterCard(item, { onContentClick(index, item.slug) }, Modifier.focusRequester(initialFocus.requester))
            LaunchedEffect(Unit) { initialFocus.placed() }
        } else {
            posterCard(item, { onContentClick(index, item.slug) })
        }
    }
}
