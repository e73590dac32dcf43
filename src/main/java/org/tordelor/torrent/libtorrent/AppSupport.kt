/*
 * Small top-level helpers of the app that callers across the UI reach as AppSupport.*: the grid's
 * loading placeholder card, the stateless About page body that the settings graph hands the update
 * status and callbacks to, episode and season lookups for the details and player episode lists, the
 * details screen's header (DetailsContent, the first row SeriesContent lays out), and the cached
 * "Filled.Download" icon that the player's info panel builds on first use. Kotlin grid
 * cells call the placeholder card as the top-level LoadingPlaceholder at the end of this file.
 */
package org.tordelor.torrent.libtorrent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.anime.Series
import app.install.AboutStatus
import app.install.AvailabilityUnknown
import app.install.Available
import app.install.KnownNewerVersion
import app.install.UpToDate
import app.player.KeyedRetryLoader
import app.tvdetails.ResumeTarget
import org.tordelor.tv.R

object AppSupport {

    /** Built by the player's info panel the first time it shows the download chip. */
    @JvmField
    var downloadIcon: ImageVector? = null

    /** Only an available episode can be played; upcoming and unavailable ones are dimmed. */
    @JvmStatic
    fun isAvailable(episode: Episode): Boolean = episode.status == EpisodeAvailability.AVAILABLE

    /** The season numbers of the series, in the order the series lists them. */
    @JvmStatic
    fun collectEpisodeNumbers(series: Series): List<Int> = series.seasons.map { it.number }

    /** The first season after the current one in the series' list, or null when it is the last. */
    @JvmStatic
    fun firstNumberAbove(series: Series, currentSeason: Int): Int? =
        series.seasons.firstOrNull { it.number > currentSeason }?.number

    /** The grid's loading card (see the top-level LoadingPlaceholder below), for Java callers. */
    @JvmStatic
    @Composable
    fun LoadingPlaceholder(modifier: Modifier? = Modifier, footerHeight: Float = 0f) {
        org.tordelor.torrent.libtorrent.LoadingPlaceholder(modifier ?: Modifier, footerHeight)
    }

    /**
     * The details screen's header: the title, its year, original title and rating, the description,
     * and its buttons. Play says "Продолжить" when [resumeTarget] holds a saved place to go on from
     * ([onPlay] goes on from it), else "Смотреть"; "С начала" ([onRestart], a film's or a series'
     * own way of starting over) shows only while there is such a place; the watchlist button says
     * whether the title is in the list ([inWatchlist]) and [onToggleWatchlist] adds or removes it.
     * Coming to the screen (again, back from the player) focus goes to the item [focus] remembers
     * (a focused header button is remembered by its key), else to play ([playFocus]), else to the
     * watchlist button ([watchlistFocus]).
     */
    @JvmStatic
    @Composable
    fun DetailsContent(
        content: ContentItem,
        onPlay: () -> Unit,
        onRestart: (() -> Unit)?,
        resumeTarget: ResumeTarget?,
        inWatchlist: Boolean,
        onToggleWatchlist: (() -> Unit)?,
        focus: KeyedRetryLoader,
        playFocus: FocusRequester,
        watchlistFocus: FocusRequester,
        modifier: Modifier?,
    ) {
        LaunchedEffect(focus) { focus.restoreFocus(arrayOf(playFocus, watchlistFocus)) }
        Column((modifier ?: Modifier).padding(top = 32.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(content.title, fontSize = 32.sp)
            Text(listOfNotNull(content.year.takeIf { it > 0 }?.toString(), content.originalTitle, content.ratingKP?.let { "КП $it" }).joinToString(" · "))
            content.description?.let { Text(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = onPlay, modifier = Modifier.headerFocus(focus, "play", playFocus)) {
                    Text(if (resumeTarget != null) "Продолжить" else "Смотреть")
                }
                if (resumeTarget != null && onRestart != null) {
                    Button(onClick = onRestart, modifier = Modifier.headerFocus(focus, "restart", null)) { Text("С начала") }
                }
                if (onToggleWatchlist != null) {
                    Button(onClick = onToggleWatchlist, modifier = Modifier.headerFocus(focus, "watchlist", watchlistFocus)) {
                        Text(if (inWatchlist) "Убрать из моего списка" else "В мой список")
                    }
                }
            }
        }
    }

    /** A header button's focus: its own [requester], and [loader]'s key requester while [key] is the remembered target; focusing it remembers [key]. */
    private fun Modifier.headerFocus(loader: KeyedRetryLoader, key: String, requester: FocusRequester?): Modifier =
        (if (requester != null) focusRequester(requester) else this)
            .then(if (loader.targetKey.value == key) Modifier.focusRequester(loader.keyFocus) else Modifier)
            .onFocusChanged { if (it.isFocused) loader.setTarget(-1, key) }

    /**
     * The About page's body: version, what is known about updates (with an update button when a
     * version is available), the licences row and the project's GitHub page.
     */
    @JvmStatic
    @Composable
    fun AboutScreen(onOpenLicenses: () -> Any?, onUpdate: () -> Any?, status: AboutStatus, onOpenGitHub: () -> Any?) {
        val context = LocalContext.current
        val version = remember(context) { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "" }
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.about_title), fontSize = 24.sp)
            Text(stringResource(R.string.about_version, version))
            when (status) {
                AvailabilityUnknown -> Text(stringResource(R.string.about_updates_checking))
                UpToDate -> Text(stringResource(R.string.about_up_to_date))
                KnownNewerVersion -> Text(stringResource(R.string.about_newer_known))
                is Available -> {
                    Text(stringResource(R.string.about_update_available, status.manifest.version))
                    Button(onClick = { onUpdate() }) { Text(stringResource(R.string.update_action_update)) }
                }
            }
            Button(onClick = { onOpenLicenses() }) { Text(stringResource(R.string.about_licenses)) }
            Button(onClick = { onOpenGitHub() }) { Text(stringResource(R.string.about_github)) }
        }
    }
}

/**
 * A grey poster-shaped card shown in grid cells while their items load; a footerHeight above zero
 * adds a grey bar of that height under it, where a title would sit.
 */
@Composable
fun LoadingPlaceholder(modifier: Modifier = Modifier, footerHeight: Float = 0f) {
    Column(modifier = modifier) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(Color(0xFF2A2D33), RoundedCornerShape(8.dp)))
        if (footerHeight > 0f) {
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().height(footerHeight.dp).background(Color(0xFF2A2D33), RoundedCornerShape(4.dp)))
        }
    }
}
