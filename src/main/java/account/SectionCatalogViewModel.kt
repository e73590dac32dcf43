/*
 * Drives the catalog screen for one section, which is read from the saved navigation arguments.
 * All UI state lives in one private MutableStateFlow that is exposed read-only as state. Each call
 * to reload launches a job that snapshots this state, sets a loading flag and collects
 * repository.getCatalog into a CatalogResultCollector. Construction starts a ViewModelTask and
 * then a refreshing load, so the first page is requested as soon as the view model exists.
 */
package account

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.anime.CatalogCollection
import app.anime.CatalogFilter
import app.anime.CatalogSection
import app.content3.FilterRepository
import app.tasks.ViewModelTask
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
public class SectionCatalogViewModel @Inject constructor(
    internal val repository: FilterRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    internal val section: CatalogSection
    internal val uiState: MutableStateFlow<SectionCatalogUiState>
    /**
     * Holds the most recently launched load, and only this job is cancelled when a refresh starts.
     */
    private var loadJob: Job? = null
    public val state: StateFlow<SectionCatalogUiState>

    init {
        val sectionKey = savedStateHandle.get<String?>("section")
        // A missing or unmatched key leaves parsedSection null, so the section falls back to
        // MOVIES.
        val parsedSection = sectionKey?.let { parseSection(it) }
        this.section = parsedSection ?: CatalogSection.MOVIES
        // selectedSort reads this.section, so the section must be assigned before this state is
        // built.
        val initialState = SectionCatalogUiState(
            collection = CatalogCollection.POPULAR,
            section = parsedSection ?: CatalogSection.MOVIES,
            selectedSort = section.defaultSort,
        )
        this.uiState = MutableStateFlow(initialState)
        this.state = uiState.asStateFlow()
        // Both coroutines run in viewModelScope and are cancelled when the view model is cleared.
        viewModelScope.launch(block = ViewModelTask(5, null, this))
        reload(refresh = true)
    }

    private fun parseSection(value: String): CatalogSection? {
        // Returns the first entry whose key equals value, or null if no entry matches.
        return CatalogSection.entries.find { it.key == value }
    }

    // Filter values a load was started with, handed to the result collector.
    internal fun filterKey(state: SectionCatalogUiState): List<Any?> {
        // The list records the state the load began with, so the collector can compare it with the
        // filters in effect when results arrive.
        return listOf(
            state.collection,
            state.selectedGenre,
            state.selectedYear,
            state.selectedQuality,
            state.selectedStatus,
            state.selectedSort,
            state.selectedKind,
            state.selectedAnimeType,
        )
    }

    public fun reload(refresh: Boolean) {
        if (refresh) {
            // A load-more call leaves any running job alone and starts another one, and loadJob
            // then points only at the newer job.
            loadJob?.cancel()
        }
        loadJob = viewModelScope.launch {
            // The state is read inside the coroutine, so filters changed before the coroutine
            // starts are included in both the request and the key.
            val snapshot = uiState.value
            val key = filterKey(snapshot)
            val collection = snapshot.collection
            // A refresh always requests page 1. Otherwise the next page is requested: a
            // currentPage of 3 gives 4, and missing pagination gives 1.
            val page = if (refresh) 1 else (snapshot.pagination?.currentPage ?: 0) + 1
            if (refresh) {
                uiState.update { current ->
                    current.copy(isLoading = true, error = null)
                }
            } else {
                uiState.update { current ->
                    current.copy(isLoadingMore = true)
                }
            }
            // Status is sent for every kind except "movie". Year, sort and anime type are sent
            // only when the section supports that filter for the chosen collection.
            val isMovie = snapshot.selectedKind == "movie"
            repository.getCatalog(
                section = section,
                collection = collection,
                page = page,
                genre = snapshot.selectedGenre,
                year = if (section.supportsFilter(CatalogFilter.YEAR, collection)) snapshot.selectedYear else null,
                quality = snapshot.selectedQuality,
                status = if (!isMovie) snapshot.selectedStatus else null,
                sort = if (section.supportsFilter(CatalogFilter.SORT, collection)) snapshot.selectedSort else null,
                kind = snapshot.selectedKind,
                animeType = if (section.supportsFilter(CatalogFilter.ANIME_TYPE, collection)) snapshot.selectedAnimeType else null,
            ).collect(CatalogResultCollector(this@SectionCatalogViewModel, key, refresh))
        }
    }

    public companion object
}
