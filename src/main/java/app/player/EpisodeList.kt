/*
 * Renders the player's season and episode picker: a header with the next episode's position, a row
 * of season buttons, then either a spinner or a scrollable list of episode rows. EpisodeList owns
 * the layout and hands each row its selection state, its watch progress looked up by episode id,
 * and a click callback. EpisodeItem and SeasonButton each keep a local focus flag to restyle
 * themselves. The current episode is matched by title, and once loading ends the list scrolls to
 * it and moves focus there through the shared KeyedRetryLoader's key requester.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.details.SeasonPosition
import app.icons.thumbnailOverlayIcon
import theme.AppColors
import coil3.compose.AsyncImage
import org.tordelor.torrent.libtorrent.AppSupport

// Matches a date prefix of the form yyyy-MM-dd
val datePattern = Regex("^(\\d{4})-(\\d{2})-(\\d{2})")

/**
 * One episode row: a thumbnail box with layered overlays on the left and two text lines on the
 * right. Availability dims both the thumbnail and the title, and it hides the overlays and the
 * progress bar.
 */
@Composable
fun EpisodeItem(
    episode: Episode,
    isSelected: Boolean,
    progress: Float?,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Set by onFocusChanged below. That modifier sits before clickable, so it observes the focus
    // of the clickable node, which is what D-pad navigation moves.
    var isFocused by remember { mutableStateOf(false) }
    val isAvailable = AppSupport.isAvailable(episode)

    val borderColor = when {
        isFocused -> AppColors.Primary
        isSelected -> AppColors.Primary
        else -> Color.Transparent
    }
    // Focus and selection share one tinted background, so a focused row matches the current one
    // here. The overlays and the title weight are what still set them apart.
    val bgColor = when {
        isFocused -> AppColors.Primary.copy(alpha = 0.1f)
        isSelected -> AppColors.Primary.copy(alpha = 0.1f)
        else -> AppColors.Surface
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .then(if (borderColor != Color.Transparent) Modifier.border(2.dp, borderColor, RoundedCornerShape(8.dp)) else Modifier)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 120 by 68 dp frame. Children stack in declaration order: the image or placeholder
        // is drawn first, then at most one overlay, then the progress bar on top.
        Box(
            modifier = Modifier
                .size(width = 120.dp, height = 68.dp)
                .clip(RoundedCornerShape(6.dp))
                .alpha(if (isAvailable) 1f else 0.6f)
                .background(Color(0xFF2A2A2A)),
            contentAlignment = Alignment.Center
        ) {
            if (episode.still != null) {
                AsyncImage(
                    model = episode.still,
                    contentDescription = episode.title,
                    modifier = Modifier.size(width = 120.dp, height = 68.dp).clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Placeholder when there is no image: the number padded to two digits, so episode
                // 7 shows E07 and episode 123 shows E123.
                Text(
                    text = "E" + episode.number.toString().padStart(2, '0'),
                    color = AppColors.TextSecondary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The two overlays never show together, because the focused one also requires the row
            // not to be selected. The selected overlay is darker with a primary-tinted icon; the
            // focused one is lighter with a white icon.
            if (isSelected && isAvailable) {
                Box(
                    modifier = Modifier
                        .size(width = 120.dp, height = 68.dp)
                        .background(Color.Black.copy(alpha = 0.6f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = thumbnailOverlayIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = AppColors.Primary
                    )
                }
            }

            if (isFocused && !isSelected && isAvailable) {
                Box(
                    modifier = Modifier
                        .size(width = 120.dp, height = 68.dp)
                        .background(Color.Black.copy(alpha = 0.4f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = thumbnailOverlayIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Color.White
                    )
                }
            }

            // Progress comes from EpisodeList's map keyed by episode id. A missing entry or 0
            // hides the bar, while 0.5 fills half the thumbnail width along its bottom edge.
            if (isAvailable && progress != null && progress > 0f) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .align(Alignment.BottomCenter),
                    color = AppColors.Primary,
                    trackColor = Color.White.copy(alpha = 0.3f)
                )
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Label is the padded number and title, e.g. episode 3 reads "03. " followed by the
            // title, cut to one line with an ellipsis.
            Text(
                text = "${episode.number.toString().padStart(2, '0')}. ${episode.title}",
                color = when {
                    // Unavailability wins over focus and selection. Otherwise an idle row is
                    // dimmed to 0.9 and a focused or selected one is fully white.
                    !isAvailable -> Color.White.copy(alpha = 0.6f)
                    !isFocused && !isSelected -> Color.White.copy(alpha = 0.9f)
                    else -> Color.White
                },
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Upcoming episodes show their air-date label and unavailable ones a fixed message.
            // Every other status shows details only when present, leaving a single text line
            // otherwise.
            when (episode.status) {
                EpisodeAvailability.UPCOMING -> {
                    Text(
                        text = formatAirDate(episode.airDate),
                        color = AppColors.TextSecondary,
                        fontSize = 12.sp
                    )
                }
                EpisodeAvailability.UNAVAILABLE -> {
                    Text(
                        text = "Просмотр недоступен",
                        color = AppColors.TextSecondary,
                        fontSize = 12.sp
                    )
                }
                else -> {
                    episode.duration?.let { dt ->
                        Text(
                            text = dt,
                            color = if (isFocused) Color.White.copy(alpha = 0.7f) else AppColors.TextSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Pill button for one season. Selected and focused states are drawn identically through active, so
 * while focus is elsewhere only the current season stays highlighted.
 */
@Composable
fun SeasonButton(
    seasonNumber: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var isFocused by remember { mutableStateOf(false) }
    val active = isSelected || isFocused

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (active) AppColors.Primary else AppColors.Surface)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "Сезон $seasonNumber",
            color = if (active) Color.White else AppColors.TextSecondary,
            fontSize = 14.sp,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * Builds the picker from caller-supplied state and keeps no episodes or current season of its own.
 * Switching season only calls onSeasonSelected; new episodes and the loading flag must come back
 * from the caller.
 */
@Composable
fun EpisodeList(
    seasons: List<Int>?,
    currentSeason: Int,
    episodes: List<Episode>,
    currentEpisodeId: String?,
    episodeProgress: Map<String, Float>,
    loadingEpisodes: Boolean,
    nextEpisodeInfo: SeasonPosition?,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeClick: (Episode) -> Unit,
    returnFocus: KeyedRetryLoader,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 40.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Сезоны и эпизоды",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // Shown only when the caller provides a position, as season, then current of total,
            // e.g. Сезон 2 · 3 из 10.
            if (nextEpisodeInfo != null) {
                Text(
                    text = "Сезон $currentSeason · ${nextEpisodeInfo.current} из ${nextEpisodeInfo.total}",
                    color = AppColors.TextSecondary,
                    fontSize = 14.sp
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // focusGroup makes the season buttons one group for directional focus search, keeping
        // D-pad movement among them before it leaves the row.
        LazyRow(
            modifier = Modifier.focusGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null seasons list renders an empty row. The button whose number equals
            // currentSeason is marked selected.
            val seasonNumbers = seasons.orEmpty()
            val seasonRow = EpisodeListItemContent(seasonNumbers, currentSeason, onSeasonSelected)
            items(seasonNumbers.size) { seasonRow(this, it) }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The spinner replaces the list entirely, so the list branch and its effect leave
        // composition during a load and start fresh when it ends.
        if (loadingEpisodes) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = AppColors.Primary
                )
            }
        } else {
            // Created anew each time the branch re-enters composition, so after every load the
            // list starts at the top until the effect below scrolls it.
            val listState = rememberLazyListState()

            // Bring the current episode into view and give it focus
            LaunchedEffect(Unit) {
                // Keyed on Unit, the effect runs once each time this branch enters composition: on
                // first display and after every load. Changes to episodes or currentEpisodeId
                // without a load do not rerun it. -1 means no current episode in this list, so
                // there is no scroll and no focus.
                val index = episodes.indexOfFirst { it.id == currentEpisodeId }
                if (index >= 0) {
                    // Scrolling first brings the current row into the composed window, where its
                    // modifier attaches the requester. Requesting focus while no composed row
                    // holds the requester would fail.
                    listState.scrollToItem(index)
                    returnFocus.keyFocus.requestFocus()
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxWidth().height(300.dp),
                state = listState,
                contentPadding = PaddingValues(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Selection and progress are both by the episode's id (ListLambda passes the
                // current episode's id); the current row holds the shared requester.
                items(episodes) { episode ->
                    val isCurrent = episode.id == currentEpisodeId
                    EpisodeItem(
                        episode = episode,
                        isSelected = isCurrent,
                        progress = episodeProgress[episode.id],
                        onClick = { onEpisodeClick(episode) },
                        modifier = if (isCurrent) Modifier.focusRequester(returnFocus.keyFocus) else Modifier
                    )
                }
            }
        }
    }
}

/**
 * Null input, or text that does not start with yyyy-MM-dd, gives Скоро. Otherwise only day and
 * month are kept, day first, so input beginning yyyy-MM-dd yields Выйдет dd.MM. The pattern is
 * anchored at the start, so any trailing time part is ignored.
 */
fun formatAirDate(dateStr: String?): String {
    val match = datePattern.find(dateStr ?: "") ?: return "Скоро"
    val m = match.groupValues[2]
    return "Выйдет ${match.groupValues[3]}.$m"
}
