/*
 * Loads one page of catalog content and emits it as PageState values: Loading first, then Success
 * or Failure. The Section collection is fetched with getSectionList. Every other collection goes
 * through ContentUtils.loadCatalogPage with its key. Response items are mapped to content items
 * and paired with the page, total pages and total count. Cancellation is rethrown, not reported as
 * Failure.
 */
package app.content3

import app.anime.CatalogCollection
import app.anime.CatalogSection
import app.anime.Pagination
import app.content.toContentItem
import app.network.api.ContentApi
import app.state.PageState
import app.ui.ContentUtils
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds every filter for a single request, so each page or filter change needs a new instance.
 */
internal class ContentPageLoader(
    private val contentType: CatalogCollection,
    private val apiProvider: ApiProvider,
    private val session: CatalogSection,
    private val page: Int,
    private val query: String,
    private val sortBy: String,
    private val subLanguage: String,
    private val country: String,
    private val rating: String,
    private val genre: String,
    private val yearInput: String
) {
    suspend fun load(collector: FlowCollector<PageState>) {
        // Emitted before any network work, so collectors can show progress immediately.
        collector.emit(PageState.Loading)

        val result = try {
            val api: ContentApi = apiProvider.contentApi
            val response = when (contentType) {
                CatalogCollection.Section -> {
                    // Page size is fixed at 24 here, and rating is sent only on this path.
                    api.getSectionList(
                        session.slug,
                        page,
                        24,
                        genre.ifBlank { null },
                        yearInput.ifBlank { null },
                        query.ifBlank { null },
                        null,
                        subLanguage.ifBlank { null },
                        sortBy.ifBlank { null },
                        country.ifBlank { null },
                        rating.ifBlank { null }
                    )
                }
                else -> {
                    // The collection's key is passed as type, and rating is not passed on this
                    // path.
                    ContentUtils.loadCatalogPage(
                        api = api,
                        id = session.slug,
                        type = contentType.key,
                        page = page,
                        search = query,
                        sort = sortBy,
                        language = subLanguage,
                        genre = genre,
                        country = country,
                        year = yearInput
                    )
                }
            }
            val items = response.items.map { it.toContentItem() }
            PageState.Success(
                Pair(
                    items,
                    Pagination(
                        page = response.pagination.page,
                        totalPages = response.pagination.totalPages,
                        total = response.pagination.total
                    )
                )
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            PageState.Failure(e)
        }
        // Emitted outside the try, so an exception thrown by the collector is not turned into
        // Failure.
        collector.emit(result)
    }
}
