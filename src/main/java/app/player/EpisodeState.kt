/*
 * Builds Compose content lambdas for the player's cards and settings option rows; each function
 * takes its data (and, for cards, a focus `State`) and returns a composable with a `Column`, `Row`
 * or `Box` receiver for the caller to place. Both card builders use the same shape: a poster `Box`
 * whose image request is remembered per poster URL, overlays drawn on top of it, then a padded
 * column with a one-line title and a secondary line. Because `focused.value` is read inside the
 * returned lambda, a change of focus recomposes only that card's content. Option rows compare
 * their value with the current one by equality and show the "Текущий" marker on the match.
 */
package app.player

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LongState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cache.CacheLocation
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.size.Size
import components.RatingBadge
import components.WarningColor
import components.formatOptionValue
import components.playbackModeLabel
import focus.cardFocusModifier
import app.util.FormatUtil.formatTime
import menu.HeaderBackground
import menu.MenuHeader
import app.anime.ContentItem
import model.StartPriority
import app.anime.WatchProgress
import org.tordelor.tv.R
import playback.PlaybackMode
import rating.RatingSource
import resume.estimateResume
import selection.LongSelection
import status.statusOf
import theme.AccentColor
import theme.TextSecondary
import ui.ItemLabelChip
import ui.ItemStatusChip
import ui.metaLine
import java.util.concurrent.TimeUnit

/** Label of the resume button with the estimated position playback continues from. */
fun resumeButtonLabel(resume: ResumeInfo, position: LongState): @Composable RowScope.() -> Unit = {
    Text(
        "Примерно с того же места — " +
            formatTime(estimateResume(position.longValue, resume.position, resume.duration, Double.MAX_VALUE).positionMs)
    )
}

/** Poster card of a catalogue item: poster with badges and ratings over a gradient, then title and meta line. */
fun contentCardBody(focused: State<Boolean>, item: ContentItem): @Composable ColumnScope.() -> Unit = {
    Column(modifier = cardFocusModifier(focused.value)) {
        // Poster area of the card: children of a `Box` draw in order, so the gradient overlay
        // declared after the image is painted over it.
        Box(modifier = androidx.compose.foundation.layout.a_2.c(Modifier.fillMaxWidth())) {
            // The context is read during composition because `LocalContext` is only reachable
            // there, and the `remember` block below captures it to build the request.
            val context: Context = LocalContext.current
            // Keying on `posterUrl` keeps the same request object across recompositions, such as
            // focus changes, and rebuilds it only when the URL changes. The 300×450 size keeps a
            // 2:3 poster ratio.
            val request = remember(item.posterUrl) {
                ImageRequest.Builder(context)
                    .data(item.posterUrl)
                    .crossfade(true)
                    .size(Size(300, 450))
                    .build()
            }
            // The placeholder drawable shows while loading and the error drawable shows on
            // failure. Only the top corners are rounded so the bottom edge meets the text column
            // below.
            AsyncImage(
                model = request,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
                placeholder = painterResource(R.drawable.card_placeholder),
                error = painterResource(R.drawable.card_error)
            )
            // The strip across the bottom of the poster fades from transparent to 85% black,
            // giving the chips and rating badges a dark backdrop.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(6.dp)
            ) {
                // The chip row is composed only when at least one chip exists, so an item with
                // neither a label nor a status gets no empty row at the bottom-left.
                if (item.label != null || statusOf(item) != null) {
                    Row(
                        modifier = Modifier.align(Alignment.BottomStart),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Copying into a local lets the compiler treat the value as non-null
                        // inside the `if`.
                        val label = item.label
                        if (label != null) {
                            ItemLabelChip(label, null)
                        }
                        val status = statusOf(item)
                        if (status != null) {
                            ItemStatusChip(status, null)
                        }
                    }
                }
                // The ratings row sits at the bottom-right and is skipped when all three ratings
                // are null. Badges appear in the fixed order KP, Shikimori, MAL, each only when
                // present.
                if (item.kpRating != null || item.shikimoriRating != null || item.malRating != null) {
                    Row(
                        modifier = Modifier.align(Alignment.BottomEnd),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val kp = item.kpRating
                        if (kp != null) {
                            RatingBadge(kp.toDouble(), RatingSource.KP, textSize = 10.sp)
                        }
                        val shikimori = item.shikimoriRating
                        if (shikimori != null) {
                            RatingBadge(shikimori.toDouble(), RatingSource.SHIKIMORI, textSize = 10.sp)
                        }
                        val mal = item.malRating
                        if (mal != null) {
                            RatingBadge(mal.toDouble(), RatingSource.MAL, textSize = 10.sp)
                        }
                    }
                }
            }
        }
        // The title is cut to one line with an ellipsis so every card keeps the same height; the
        // meta line from `metaLine` sits 2.dp below it.
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                item.title,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                metaLine(item),
                modifier = Modifier.padding(top = 2.dp),
                color = TextSecondary,
                fontSize = 12.sp
            )
        }
    }
}

/** Card of a started item: poster with watch progress, or a hint about the next episode. */
fun watchProgressCardBody(focused: State<Boolean>, item: WatchProgress): @Composable ColumnScope.() -> Unit = {
    Column(modifier = cardFocusModifier(focused.value)) {
        // This card uses the same poster layout as the catalogue card, but the image is decoded at
        // 320×480, still a 2:3 ratio.
        Box(modifier = androidx.compose.foundation.layout.a_2.c(Modifier.fillMaxWidth())) {
            val context: Context = LocalContext.current
            // This flag picks both whether the progress bar is drawn and which subtitle form is
            // built below.
            val isNextEpisode = item.isNextEpisode
            val request = remember(item.posterUrl) {
                ImageRequest.Builder(context)
                    .data(item.posterUrl)
                    .crossfade(true)
                    .size(Size(320, 480))
                    .build()
            }
            AsyncImage(
                model = request,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
                placeholder = painterResource(R.drawable.card_placeholder),
                error = painterResource(R.drawable.card_error)
            )
            // A next-episode hint has no position of its own to show, so the bar is drawn only for
            // an item that is partly watched.
            if (!isNextEpisode) {
                // The fraction is wrapped in a lambda and remembered per item. For example, a
                // position of 1,500,000 ms in a duration of 5,400,000 ms gives about 0.28.
                val progress = remember(item) { { item.position.toFloat() / item.duration.toFloat() } }
                // This is the lambda overload, so the indicator reads the fraction when it draws.
                // The bar is 3.dp tall along the bottom edge of the poster, over a 30% white
                // track.
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomCenter),
                    color = AccentColor,
                    trackColor = Color.White.copy(alpha = 0.3f)
                )
            }
        }
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                item.title,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A next-episode subtitle reads "Следующая: S2E5" when both season and episode are
            // known; if either is null it falls back to the generic text.
            val subtitle = if (item.isNextEpisode) {
                val season = item.season
                val episode = item.episode
                if (season != null && episode != null) {
                    "Следующая: S" + season + "E" + episode
                } else {
                    "Следующая серия"
                }
            } else {
                // `toMinutes` truncates, so 59 min 59 s left shows as 59. Another example: a
                // duration of 5,400,000 ms and a position of 1,500,000 ms leave 3,900,000 ms,
                // which is 65 min, and the first branch shows 1 h 5 min.
                val minutesLeft = TimeUnit.MILLISECONDS.toMinutes(item.duration - item.position)
                if (minutesLeft >= 60L) {
                    "Осталось " + minutesLeft / 60 + " ч " + minutesLeft % 60 + " мин"
                } else {
                    "Осталось " + minutesLeft + " мин"
                }
            }
            Text(
                subtitle,
                modifier = Modifier.padding(top = 2.dp),
                color = TextSecondary,
                fontSize = 12.sp
            )
        }
    }
}

/** Title of a menu header drawn over its background. */
fun menuHeaderTitle(header: MenuHeader, title: String): @Composable BoxScope.() -> Unit = {
    val drawHeader = remember(header) { HeaderBackground(header, 1) }
    Text(
        title,
        modifier = androidx.compose.ui.draw.a_2.c(Modifier, drawHeader).padding(horizontal = 20.dp, vertical = 10.dp),
        color = header.textColor,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold
    )
}

/** Row of a numeric option; marks the value that is currently selected. */
fun valueOptionRow(value: Long?, selection: LongSelection): @Composable BoxScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // `formatOptionValue` accepts the nullable value, so a null option gets its own label. The
        // marker appears when `value` equals `selection.current`.
        Text(formatOptionValue(value), fontSize = 16.sp, fontWeight = FontWeight.Medium)
        if (value == selection.current) {
            Text("Текущий", color = TextSecondary, fontSize = 13.sp)
        }
    }
}

/** Option of what playback starts with, with its description. */
fun startPriorityOption(priority: StartPriority, current: StartPriority): @Composable BoxScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The `when` is an expression over the enum, so adding a `StartPriority` constant will
            // not compile until it gets a title here.
            val title = when (priority) {
                StartPriority.SPEED -> "Скорость"
                StartPriority.QUALITY -> "Качество"
            }
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // The current priority is marked by equality with `current`, the same way as in the
            // other option rows.
            if (priority == current) {
                Text("Текущий", color = TextSecondary, fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(4.dp))
        // Each priority has a fixed description that explains how playback starts and what happens
        // when loading falls behind.
        val description = when (priority) {
            StartPriority.SPEED -> "Начинаем с видео, которое включается сразу. Не успевает загружаться — переключим на попроще сами"
            StartPriority.QUALITY -> "Начинаем с лучшего качества, даже если его нужно подождать. Не успевает загружаться — ждём"
        }
        Text(description, color = TextSecondary, fontSize = 13.sp)
    }
}

/** Row of a playback mode option; marks the current one. */
fun playbackModeOption(mode: PlaybackMode, current: PlaybackMode): @Composable BoxScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label text comes from `playbackModeLabel`, so this row shows whatever that function
        // returns for each mode.
        Text(playbackModeLabel(mode), fontSize = 16.sp, fontWeight = FontWeight.Medium)
        if (mode == current) {
            Text("Текущий", color = TextSecondary, fontSize = 13.sp)
        }
    }
}

/** Option of where the cache is kept, with its description and an optional warning. */
fun cacheLocationOption(location: CacheLocation, current: CacheLocation): @Composable BoxScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This `when` is also exhaustive over the enum, so a new `CacheLocation` needs a title
            // here, plus a description and a warning below.
            val title = when (location) {
                CacheLocation.DISK -> "На накопителе"
                CacheLocation.MEMORY -> "В памяти"
            }
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            if (location == current) {
                Text("Текущий", color = TextSecondary, fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(4.dp))
        val description = when (location) {
            CacheLocation.DISK -> "Меньше подгрузок при медленной сети"
            CacheLocation.MEMORY -> "Почти не пишет на накопитель"
        }
        Text(description, color = TextSecondary, fontSize = 13.sp)
        // Only `DISK` has a warning; `MEMORY` maps to null.
        val warning = when (location) {
            CacheLocation.DISK -> "Пишет до 30 ГБ в час и изнашивает память устройства"
            CacheLocation.MEMORY -> null
        }
        // When the warning is null, neither the spacer nor the text is composed, so the memory
        // option ends right after its description.
        if (warning != null) {
            Spacer(Modifier.height(4.dp))
            // The warning uses `WarningColor` rather than `TextSecondary`, which sets it apart
            // from the description above it.
            Text(warning, color = WarningColor, fontSize = 13.sp)
        }
    }
}
