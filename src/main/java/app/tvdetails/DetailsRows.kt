/*
 * The two rows of titles under the details screen's episode list, as SeriesContent lays them out:
 * ExtrasItem the other parts of the title's franchise (the title on screen left out), RowItem the
 * similar titles. Each is a lazy column item body: a heading and a row of title buttons; pressing
 * one opens that title's details (onOpen gets its slug and type). A focused button is remembered
 * in the screen's KeyedRetryLoader, so focus comes back to it. An empty row draws nothing.
 */
package app.tvdetails

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.filegrid.draw
import app.focus.gridItemFocus
import app.player.KeyedRetryLoader

/** The franchise row (kind 1): the parts of [media]'s franchise in [items], [media] itself left out. */
class ExtrasItem(
    val items: List<*>,
    val media: ContentItem,
    val onOpen: (Any?, Any?) -> Unit,
    val focus: KeyedRetryLoader,
    val kind: Int,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        val titles = items.filterIsInstance<ContentItem>().filter { it.id != media.id }
        composer.draw { TitleRow("Другие части", titles, onOpen, focus, kind) }
    }
}

/** The similar titles row (kind 2). */
class RowItem(
    val items: List<*>,
    val onOpen: (Any?, Any?) -> Unit,
    val focus: KeyedRetryLoader,
    val kind: Int,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        val titles = items.filterIsInstance<ContentItem>()
        composer.draw { TitleRow("Похожие", titles, onOpen, focus, kind) }
    }
}

/** A heading over a row of title buttons; each button's focus key is the row's [kind] and the title's id. */
@Composable
private fun TitleRow(heading: String, titles: List<ContentItem>, onOpen: (Any?, Any?) -> Unit, focus: KeyedRetryLoader, kind: Int) {
    if (titles.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(heading, fontSize = 20.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(titles) { index, title ->
                Button(
                    onClick = { onOpen(title.slug, title.type) },
                    modifier = Modifier.gridItemFocus(focus, "$kind:${title.id}", index, titles.lastIndex),
                ) { Text(title.title) }
            }
        }
    }
}
