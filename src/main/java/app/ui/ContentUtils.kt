/*
 * Catalogue calls shared by the loaders in app.content3: a page of one collection of a section
 * (api/{section}/{collection}, for ContentPageLoader when the collection is not the section's own
 * listing) and the short list a home row shows (ContentFetchSuspend's popular series row).
 */
package app.ui

import app.network.api.ContentApi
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
    internal fun describe(source: org.tordelor.torrent.libtorrent.TorrentHandleSource): String =
        source.identity.infoHashV1 ?: source.identity.infoHashV2 ?: source.infoHash.toHex()
}
