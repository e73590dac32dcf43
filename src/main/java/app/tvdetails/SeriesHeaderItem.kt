/*
 * Draws the details header as one lazy column item by passing the stored values to
 * AppSupport.DetailsContent.
 */
package app.tvdetails

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.filegrid.draw
import app.player.KeyedRetryLoader as DetailsActions
import app.anime.ContentItem as Media
import org.tordelor.torrent.libtorrent.AppSupport

class SeriesHeaderItem(
    val media: Media,
    val onSeasonChange: () -> Unit,
    val isSeries: Boolean,
    val headerContent: (() -> Unit)?,
    val altHeaderContent: (() -> Unit)?,
    val emptyContent: ResumeTarget?,
    val showBackdrop: Boolean,
    val bodyContent: (() -> Unit)?,
    val actions: DetailsActions,
    val selectedSeason: FocusRequester,
    val episodeState: FocusRequester,
) : (LazyItemScope, Composer, Int) -> Unit {

    override fun invoke(item: LazyItemScope, content: Composer, flags: Int) {
        // When the flags test passes and the composer allows skipping, the header is not
        // recomposed and the whole group is skipped.
        if ((flags and 17) == 16 && content.skipping) {
            content.skipToGroupEnd()
            return
        }
        // Series use headerContent and other media use altHeaderContent; all other values pass
        // through unchanged.
        val headerContent = if (isSeries) headerContent else altHeaderContent
        content.draw { AppSupport.DetailsContent(
            media,
            onSeasonChange,
            headerContent,
            emptyContent,
            showBackdrop,
            bodyContent,
            actions,
            selectedSeason,
            episodeState,
            null,
        ) }
    }
}
