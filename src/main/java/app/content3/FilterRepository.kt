/*
 * Builds the catalog filter model from the content API by turning each response option into a
 * value/label pair. The three functions differ in which requests they make and which of those may
 * fail. The anime variant requires the anime filter call but tolerates a failed status call. The
 * section variant makes one call, and the combined variant requires statuses but tolerates a
 * failed filter call. Cancellation is always rethrown, so a cancelled coroutine stops instead of
 * returning empty lists.
 */
package app.content3

import app.anime.CatalogCollection
import app.anime.CatalogFilters
import app.anime.CatalogSection
import app.anime.FilterItem
import app.network.api.ContentApi
import app.state.PageState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.tordelor.network.model.FilterOptionResponse
import org.tordelor.network.model.FiltersResponse

class FilterRepository(private val apiProvider: ApiProvider) {
    private val api: ContentApi get() = apiProvider.contentApi

    /**
     * One page of a section's list as PageState steps: Loading, then Success with the items and
     * their Pagination, or Failure. Filters left null are not sent.
     */
    fun getCatalog(
        section: CatalogSection,
        collection: CatalogCollection,
        page: Int,
        genre: String?,
        year: String?,
        quality: String?,
        status: String?,
        sort: String?,
        kind: String?,
        animeType: String?,
    ): Flow<PageState> = flow {
        ContentPageLoader(
            collection, apiProvider, section, page, quality.orEmpty(), sort.orEmpty(), status.orEmpty(),
            kind.orEmpty(), animeType.orEmpty(), genre.orEmpty(), year.orEmpty(),
        ).load(this)
    }

    suspend fun getAnimeFilters(): CatalogFilters {
        val response = api.getAnimeFilters()
        // A failed status request gives an empty status list instead of failing the whole result,
        // while an error from the anime filter call above still propagates.
        val statuses: List<FilterOptionResponse> = try {
            api.getSectionStatuses(CatalogSection.ANIME.slug)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }

        return CatalogFilters(
            genres = response.genres.map { FilterItem(value = it.code, label = it.name) },
            years = response.years.map { FilterItem(value = it.toString(), label = it.toString()) },
            qualities = response.qualities.map { FilterItem(value = it, label = it) },
            statuses = statuses.map { FilterItem(value = it.value, label = it.label) },
            kinds = response.kinds.map { item ->
                FilterItem(
                    value = item,
                    label = when (item) {
                        "movie" -> "Фильмы"
                        "series" -> "Сериалы"
                        "all" -> "Всё"
                        else -> item
                    },
                )
            },
            animeTypes = response.animeTypes.map { FilterItem(value = it, label = it) },
            sortOptions = response.sortOptions.map { FilterItem(value = it.value, label = it.label) },
            playableAvailable = response.playableAvailable,
        )
    }

    /**
     * Any API error propagates, and a missing sort list becomes empty.
     */
    suspend fun getFilters(section: CatalogSection): CatalogFilters {
        val response = api.getSectionFilters(section.slug)
        return CatalogFilters(
            genres = response.genres.map { FilterItem(value = it.value, label = it.label) },
            years = response.years.map { FilterItem(value = it.value, label = it.label) },
            qualities = response.qualities.map { FilterItem(value = it.value, label = it.label) },
            sortOptions = response.sortOptions.orEmpty().map { FilterItem(value = it.value, label = it.label) },
            playableAvailable = response.playableAvailable,
        )
    }

    suspend fun getCombinedFilters(section: CatalogSection): CatalogFilters {
        val statuses = api.getSectionStatuses(section.slug)
        // Here statuses are mandatory and the filter request is optional: if it fails, every
        // filter list is empty and playableAvailable is false.
        val extendedFilters: FiltersResponse? = try {
            api.getSectionFilters(section.slug)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        return CatalogFilters(
            genres = extendedFilters?.genres.orEmpty().map { FilterItem(value = it.value, label = it.label) },
            years = extendedFilters?.years.orEmpty().map { FilterItem(value = it.value, label = it.label) },
            qualities = extendedFilters?.qualities.orEmpty().map { FilterItem(value = it.value, label = it.label) },
            statuses = statuses.map { FilterItem(value = it.value, label = it.label) },
            sortOptions = extendedFilters?.sortOptions.orEmpty().map { FilterItem(value = it.value, label = it.label) },
            playableAvailable = extendedFilters?.playableAvailable ?: false,
        )
    }
}
