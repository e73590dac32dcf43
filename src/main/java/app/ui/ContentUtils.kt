/*
 * Catalogue calls shared by the loaders in app.content3: a page of one collection of a section
 * (api/{section}/{collection}, for ContentPageLoader when the collection is not the section's own
 * listing) and the short list a home row shows (ContentFetchSuspend's popular series row).
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.Modifier
import androidx.tv.material3.Button
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.content.QualityOption
import app.player.FlagState
import app.player.ReminderCardContent
import app.network.api.ContentApi
import app.ui.tile.ContentTile
import org.tordelor.network.model.PaginatedContentResponse

object ContentUtils {
    /** Blank filters are not sent. The collection call takes no sort, so sort is not passed on. */
    suspend fun loadCatalogPage(
        api: ContentApi,
        id: String,
        type: String,
        page: Int,
        search: String,
        sort: String,
        language: String,
        genre: String,
        country: String,
        year: String,
    ): PaginatedContentResponse = api.getSectionCollection(
        id, type, page, PAGE_SIZE, "compact",
        genre.ifBlank { null }, year.ifBlank { null }, search.ifBlank { null }, null,
        language.ifBlank { null }, country.ifBlank { null }, null,
    )

    /** The first twelve titles of a collection of the section, for a home row. */
    suspend fun loadArtwork(api: ContentApi, type: String, collection: String): PaginatedContentResponse =
        api.getSectionCollection(type, collection, 1, 12, "compact", null, null, null, null, null, null, null)

    private const val PAGE_SIZE = 24

    /** A torrent source's name for the engine's logs: its v1 hash, else its v2 hash, else the info hash it opens under. */
    @JvmStatic
    @JvmName("describe")
    internal fun describe(source: org.tordelor.torrent.libtorrent.TorrentHandleSource): String =
        source.identity.infoHashV1 ?: source.identity.infoHashV2 ?: source.infoHash.toHex()

    /**
     * A quality option of a title as a card (ApplyAudioTrackFunction draws it; ReminderCardContent
     * lays it out): its title, the check when it is the chosen one, tinted as switching at once
     * when it can be chosen now; onClick chooses it, and a disabled option can't be chosen.
     */
    @JvmStatic
    @Composable
    fun OptionChip(option: QualityOption, selected: Boolean, enabled: Boolean, onClick: () -> Unit, modifier: Modifier) {
        Surface(onClick = onClick, modifier = modifier, enabled = enabled) {
            ReminderCardContent(option, selected, enabled)
        }
    }

    /**
     * A titled choice among [options] (ShowEpisodesFunction draws it): the title with the chosen
     * option, which opens and closes the list ([state]'s enabled flag); the chosen index is kept in
     * [state]'s count and handed to onSelect, and the list closes on a choice. [selected] ticks
     * the title (the choice made is the one in use); the first option takes the focus on opening.
     */
    @JvmStatic
    @Composable
    fun OptionsPicker(options: List<String>, state: FlagState, onSelect: (Int) -> Unit, title: String, selected: Boolean = false) {
        val count = state.`count$delegate`
        Column {
            Button(onClick = { state.enabled = !state.enabled }) {
                Text((if (selected) "✓ " else "") + title + (options.getOrNull(count.intValue)?.let { ": $it" } ?: ""))
            }
            if (state.enabled) {
                options.forEachIndexed { index, option ->
                    val modifier = if (index == 0) Modifier.focusRequester(state.`audioSession$delegate`) else Modifier
                    Button(onClick = { count.intValue = index; state.enabled = false; onSelect(index) }, modifier = modifier) {
                        Text((if (index == count.intValue) "✓ " else "") + option)
                    }
                }
            }
        }
    }

    /**
     * A title's card in a details route (app.navigation2's ComposableRoute draws it for its target):
     * the tile of app.ui.tile with the poster, in [modifier] when one is given; onClick opens it.
     */
    @JvmStatic
    @Composable
    fun DetailsCard(content: ContentItem, modifier: Modifier?, onClick: () -> Unit) {
        ContentTile(content, onClick, modifier ?: Modifier)
    }
}
