/*
 * The title's card over the player (navigation's ActionDispatcher kind 2): its name, the original
 * name and the year, and the description, on a dark panel. It draws the ContentItem the details
 * screen loaded (app.content3's DetailMapping) and keeps no state of its own.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.anime.ContentItem

@Composable
fun PlayerDialog(details: ContentItem) {
    Column(Modifier.width(560.dp).background(Color(0xE6101418)).padding(24.dp)) {
        Text(details.title, color = Color.White, fontSize = 24.sp)
        // "Original title · 2019"; a missing part is left out, a year of 0 counts as missing.
        val subtitle = listOfNotNull(details.originalTitle, details.year.takeIf { it > 0 }?.toString()).joinToString(" · ")
        if (subtitle.isNotEmpty()) {
            Text(subtitle, color = Color.Gray, fontSize = 14.sp)
        }
        details.description?.let {
            Text(it, modifier = Modifier.padding(top = 12.dp), color = Color.White, fontSize = 16.sp)
        }
    }
}
