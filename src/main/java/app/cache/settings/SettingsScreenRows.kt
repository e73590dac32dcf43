/*
 * The rows the settings page (the SettingsScreen composable class) is made of: a switch row with
 * its title, description and "Вкл"/"Выкл" value; an info card that opens a choice (title,
 * description, the current value and an optional warning); the next-episode card's content; the
 * wait limit's label and the cache size text ("1,5 ГБ из 16,0 ГБ"). They draw in the look of the
 * rows of CacheSettingsContent: white fields, a slight growth on focus and the amber outline
 * around the focused card (settingsSurfaceColors, settingsSurfaceScale, settingsSurfaceBorder).
 */
package app.cache.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceBorder
import androidx.tv.material3.ClickableSurfaceColors
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ClickableSurfaceScale
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.NextEpisodeInfo
import app.settings.SlowLoadPatience
import theme.AppColors
import java.util.Locale

/** The page's cards: white at 15% at rest and 25% focused or pressed, white content. */
@Composable
fun settingsSurfaceColors(): ClickableSurfaceColors = ClickableSurfaceDefaults.colors(
    containerColor = Color.White.copy(alpha = 0.15f),
    contentColor = Color.White,
    focusedContainerColor = Color.White.copy(alpha = 0.25f),
    focusedContentColor = Color.White,
    pressedContainerColor = Color.White.copy(alpha = 0.25f),
    pressedContentColor = Color.White
)

/** A focused card grows by 2%. */
fun settingsSurfaceScale(): ClickableSurfaceScale = ClickableSurfaceDefaults.scale(focusedScale = 1.02f)

/** The amber outline of the focused card, in the card's shape. */
fun settingsSurfaceBorder(shape: Shape): ClickableSurfaceBorder =
    ClickableSurfaceDefaults.border(focusedBorder = Border(BorderStroke(2.dp, AppColors.selectionBorder), shape = shape))

/** A switch row: clicking it hands the change to onToggle; the value shows [checked]. */
@Composable
fun SheetContentRow(title: String, description: String, checked: Boolean, onToggle: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    Surface(
        onClick = onToggle,
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = settingsSurfaceColors(),
        scale = settingsSurfaceScale(),
        border = settingsSurfaceBorder(shape)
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
        colors = settingsSurfaceColors(),
        scale = settingsSurfaceScale(),
        border = settingsSurfaceBorder(shape)
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
            Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(text = description, color = AppColors.TextSecondary, fontSize = 14.sp)
            if (value.isNotEmpty()) {
                Text(text = value, fontSize = 16.sp)
            }
            if (warning != null) {
                Text(text = warning, color = AppColors.selectionBorder, fontSize = 14.sp)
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

/** The wait row's value: "5 мин", or "Не ограничивать" when the patience has no limit. */
fun waitLimitLabel(patience: SlowLoadPatience): String = patience.minutes?.let { "$it мин" } ?: "Не ограничивать"

/** "1,5 ГБ из 16,0 ГБ"; only the occupied size ("1,5 ГБ") when the cache has no budget. */
fun formatCacheSize(occupiedBytes: Long, budgetBytes: Long?): String =
    budgetBytes?.let { gigabytesText(occupiedBytes) + " из " + gigabytesText(it) } ?: gigabytesText(occupiedBytes)

private fun gigabytesText(bytes: Long): String =
    String.format(Locale.getDefault(), "%.1f ГБ", bytes / 1_073_741_824.0)
