/*
 * Pieces the My screen's grids share. ContentCard is the card of one watched title in the History
 * grid (app.ui.catalog.ContentItemsLambda): the poster, or a grey box when there is none, a bar of
 * how far it was watched, the title, and the episode for a series. ErrorMessage fills the space of
 * a grid whose first page failed, with the reason and a button that asks again (the History and
 * My list tabs pass their view model's retry).
 */
package app.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.WatchProgress
import coil3.compose.AsyncImage

private val PlaceholderColor = Color(0xFF2A2D33)
private val ProgressColor = Color(0xFFE53935)

@Composable
fun ContentCard(
    item: WatchProgress,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(onClick = onClick, onLongClick = onLongClick, modifier = modifier.width(160.dp)) {
        Column {
            Box(Modifier.fillMaxWidth().height(240.dp).background(PlaceholderColor)) {
                if (item.poster != null) {
                    AsyncImage(
                        model = item.poster,
                        contentDescription = item.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            Box(Modifier.fillMaxWidth().height(4.dp).background(Color.DarkGray)) {
                // The percent comes as a fraction or as 0..100, as the mappers left it.
                val fraction = if (item.progressPercent > 1f) item.progressPercent / 100f else item.progressPercent
                Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).height(4.dp).background(ProgressColor))
            }
            Text(item.title, modifier = Modifier.padding(6.dp), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (item.seasonNumber != null && item.episodeNumber != null) {
                Text(
                    "Сезон ${item.seasonNumber}, серия ${item.episodeNumber}",
                    modifier = Modifier.padding(start = 6.dp, bottom = 6.dp),
                    fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
fun ErrorMessage(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, fontSize = 16.sp)
        Button(onClick = onRetry) {
            Text("Повторить")
        }
    }
}
