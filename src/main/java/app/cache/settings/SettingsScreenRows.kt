/*
 * The rows the settings page (the SettingsScreen composable class) is made of: a switch row with
 * its title, description and "Вкл"/"Выкл" value; an info card that opens a choice (title,
 * description, the current value and an optional warning); the next-episode card's content; and
 * the cache size text ("1,5 ГБ из 16,0 ГБ"). They draw on the same look as the rows of
 * CacheSettingsContent (CacheCardDefaults).
 */
package app.cache.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.NextEpisodeInfo
import theme.AppColors
import java.util.Locale

/** A switch row: clicking it hands the change to onToggle; the value shows [checked]. */
@Composable
fun SheetContentRow(title: String, description: String, checked: Boolean, onToggle: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    Surface(
        onClick = onToggle,
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = CacheCardDefaults.colors(),
        scale = CacheCardDefaults.scale(),
        border = CacheCardDefaults.border(shape)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Text(text = description, color = AppColors.TextSecondary, fontSize = 14.sp)
            }
            Text(text = if (checked) "Вкл" else "Выкл", fontSize = 16.sp)
        }
    }
}

/** A card that opens a choice: its title, what it does, the current value and, if any, a warning. */
@Composable
fun InfoCard(
    title: String,
    description: String,
    value: String,
    onClick: () -> Unit,
    warning: String? = null,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(12.dp)
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = CacheCardDefaults.colors(),
        scale = CacheCardDefaults.scale(),
        border = CacheCardDefaults.border(shape)
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
            Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(text = description, color = AppColors.TextSecondary, fontSize = 14.sp)
            if (value.isNotEmpty()) {
                Text(text = value, fontSize = 16.sp)
            }
            if (warning != null) {
                Text(text = warning, color = HighlightColor, fontSize = 14.sp)
            }
        }
    }
}

/** The next-episode card: its title and the line under it. */
@Composable
fun NextEpisodeCardContent(info: NextEpisodeInfo) {
    Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
        Text(text = info.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text(text = info.description, color = AppColors.TextSecondary, fontSize = 14.sp)
    }
}

/** "1,5 ГБ из 16,0 ГБ"; only the occupied size ("1,5 ГБ") when the cache has no budget. */
fun formatCacheSize(occupiedBytes: Long, budgetBytes: Long?): String =
    budgetBytes?.let { gigabytesText(occupiedBytes) + " из " + gigabytesText(it) } ?: gigabytesText(occupiedBytes)

private fun gigabytesText(bytes: Long): String =
    String.format(Locale.getDefault(), "%.1f ГБ", bytes / 1_073_741_824.0)
