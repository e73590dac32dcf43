/*
 * The catalogue grid's card of one title: the shared poster card (app.ui2.posterCard) at the
 * width the grid gives it. GridCellContent draws one per cell of a section's grid.
 */
package app.cards

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.anime.ContentItem
import app.ui2.posterCard

@Composable
fun ContentCard(item: ContentItem, width: Dp, modifier: Modifier, onClick: () -> Unit) {
    posterCard(item, onClick, modifier.width(width))
}
