/*
 * The History tab's view model (CatalogScreen): the watch history from the server, 24 entries a
 * page through ContinueWatchingUseCase.loadRecent, optionally of one content type. selectType starts
 * again from page 1 with the new type, loadMore appends the next page while there is one, retry
 * loads the first page again. A page that answers after the type changed is dropped.
 */
package app.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.anime.WatchProgress
import app.usecase.ContinueWatchingUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class CatalogState(
    val isLoading: Boolean = false,
    val items: List<WatchProgress> = emptyList(),
    val selectedType: String? = null,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val error: String? = null,
)

@HiltViewModel
class CatalogViewModel @Inject constructor(
    private val continueWatching: ContinueWatchingUseCase,
) : ViewModel() {
    private val _state = MutableStateFlow(CatalogState())
    val state: StateFlow<CatalogState> = _state.asStateFlow()
    private var loadJob: Job? = null

    init {
        load(1)
    }

    fun selectType(type: String?) {
        if (type == _state.value.selectedType) return
        _state.update { CatalogState(selectedType = type) }
        load(1)
    }

    fun loadMore() {
        val current = _state.value
        if (current.isLoading || !current.hasMore) return
        load(current.page + 1)
    }

    fun retry() = load(1)

    private fun load(page: Int) {
        loadJob?.cancel()
        val type = _state.value.selectedType
        _state.update { it.copy(isLoading = true, error = null) }
        loadJob = viewModelScope.launch {
            val result = try {
                continueWatching.loadRecent(page, type)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            _state.update {
                if (it.selectedType != type) return@update it
                if (result == null) {
                    it.copy(isLoading = false, error = "Не удалось загрузить историю")
                } else {
                    it.copy(
                        isLoading = false,
                        items = if (page == 1) result.items else it.items + result.items,
                        page = result.page,
                        hasMore = result.hasMore,
                        error = null,
                    )
                }
            }
        }
    }
}
