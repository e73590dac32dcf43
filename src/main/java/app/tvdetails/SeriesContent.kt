/*
 * Fills a lazy column with the details screen's rows in a fixed order: the header, the episode
 * list for series that have seasons, the extras, then similar titles. Each row is a small callable
 * object built from the constructor's values and wrapped by composableLambdaInstance into a
 * composable item body. invoke only registers these items and draws nothing itself.
 */
package app.tvdetails

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import app.filegrid.composableAs
import app.player.KeyedRetryLoader as DetailsActions
import app.anime.Episode
import app.anime.ContentItem as Media
import app.anime.Series
import app.details.SeasonPosition as EpisodeCallbacks
import org.tordelor.torrent.libtorrent.AppSupport

/**
 * Holds every value the rows need, so that invoke can hand each row object only its own subset.
 */
@OptIn(ExperimentalFoundationApi::class)
class SeriesContent(
    val isSeries: Boolean,
    val media: Media,
    val onSeasonChange: () -> Unit,
    val headerContent: (() -> Unit)?,
    val altHeaderContent: (() -> Unit)?,
    val emptyContent: ResumeTarget?,
    val showBackdrop: Boolean,
    val bodyContent: (() -> Unit)?,
    val actions: DetailsActions,
    val selectedSeason: FocusRequester,
    val episodeState: FocusRequester,
    val navigator: BringIntoViewSpec,
    val seasonNumber: Int,
    val seasons: List<*>,
    val season: Episode?,
    val progressMap: Map<*, *>,
    val showDetails: Boolean,
    val episodeCallbacks: EpisodeCallbacks?,
    val onEpisodeSelected: (Any?) -> Unit,
    val onEpisodeOptions: (Any?) -> Unit,
    val extras: List<*>,
    val onEpisodeAction: (Any?, Any?) -> Unit,
    val similarItems: List<*>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        val header = SeriesHeaderItem(
            media = media,
            onSeasonChange = onSeasonChange,
            isSeries = isSeries,
            headerContent = headerContent,
            altHeaderContent = altHeaderContent,
            emptyContent = emptyContent,
            showBackdrop = showBackdrop,
            bodyContent = bodyContent,
            actions = actions,
            selectedSeason = selectedSeason,
            episodeState = episodeState,
        )
        // The header row is added on every call, for series and films alike; SeriesHeaderItem then
        // picks which header body to show.
        lazyColumn.item(
            content = composableAs<@Composable LazyItemScope.() -> Unit>(composableLambdaInstance(-415671691, true, header)),
        )

        if (isSeries) {
            // The cast relies on isSeries being true only for Series media; otherwise it throws
            // ClassCastException.
            val series = media as Series
            // A series with no seasons gets no episode row at all, so the extras row follows the
            // header directly.
            if (AppSupport.collectEpisodeNumbers(series).isNotEmpty()) {
                val episodeItems = EpisodeItemContent(
                    navigator,
                    series,
                    seasonNumber,
                    seasons,
                    season,
                    progressMap,
                    showDetails,
                    episodeCallbacks,
                    onEpisodeSelected,
                    onEpisodeOptions,
                    actions,
                )
                lazyColumn.item(
                    content = composableAs<@Composable LazyItemScope.() -> Unit>(composableLambdaInstance(-514724629, true, episodeItems)),
                )
            }
        }

        // Extras and similar titles are added unconditionally, each under its own composable key,
        // after any episode row.
        val extrasItem = ExtrasItem(extras, media, onEpisodeAction, actions, 1)
        lazyColumn.item(
            content = composableAs<@Composable LazyItemScope.() -> Unit>(composableLambdaInstance(363135852, true, extrasItem)),
        )

        val similarItem = RowItem(similarItems, onEpisodeAction, actions, 2)
        lazyColumn.item(
            content = composableAs<@Composable LazyItemScope.() -> Unit>(composableLambdaInstance(1438827437, true, similarItem)),
        )
    }
}
