/*
 * A title's tile with how far it has been watched: the poster card of app.ui2 (posterCard), with a
 * bar under it filled to [progress] (0..1) while the title is part-watched. SeekFunction draws it.
 */
package app.ui.tile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.anime.ContentItem
import app.ui2.posterCard

@Composable
fun ContentTile(item: ContentItem, onClick: () -> Unit, modifier: Modifier = Modifier, progress: Float = 0f) {
    Column(Modifier.width(150.dp)) {
        posterCard(item, onClick, modifier)
        if (progress > 0f) {
            Box(Modifier.fillMaxWidth().height(3.dp).background(Color(0x55FFFFFF))) {
                Box(Modifier.fillMaxWidth(progress.coerceAtMost(1f)).height(3.dp).background(Color(0xFFB30710)))
            }
        }
    }
}
