/*
 * What the History grid's cells (ContentItemsLambda) hang on each card. rememberKeyedRetryLoader
 * keeps, across the trip to the details screen and back, which card was opened: ContentItemClick
 * records it (index and title) before handing the title's slug and type to the screen's
 * onContentClick, and itemModifier puts the loader's requesters on the card it names, so
 * CatalogScreen's focusTarget lands there again. ContentItemLongClick is the card's long press.
 */
package app.ui.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import app.anime.WatchProgress
import app.player.KeyedRetryLoader

@Composable
fun rememberKeyedRetryLoader(): KeyedRetryLoader =
    rememberSaveable(saver = KeyedRetryLoader.saver) { KeyedRetryLoader(null, -1) }

internal class ContentItemClick(
    private val navigator: KeyedRetryLoader,
    private val item: WatchProgress,
    private val index: Int,
    private val onContentClick: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        navigator.setTarget(index, item.title)
        onContentClick(item.slug, item.contentType.name)
    }
}

/** CatalogViewModel offers nothing to do with one entry (no removal), so a long press does nothing. */
internal class ContentItemLongClick(
    private val viewModel: CatalogViewModel,
    private val item: WatchProgress,
) : () -> Unit {
    override fun invoke() = Unit
}

/**
 * The card named by the loader's title takes keyFocus, the one at its index indexFocus.
 * layoutMode 0 is the grid; it decides nothing more here.
 */
internal fun itemModifier(
    modifier: Modifier,
    navigator: KeyedRetryLoader,
    title: String,
    index: Int,
    layoutMode: Int,
): Modifier {
    var result = modifier
    if (navigator.targetKey.value == title) result = result.focusRequester(navigator.keyFocus)
    if (navigator.targetIndex.intValue == index) result = result.focusRequester(navigator.indexFocus)
    return result
}
