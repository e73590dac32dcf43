/*
 * Holds a screen's query text and results as read-only state flows backed by mutable ones.
 * Creation starts the repository load through refresh and a coroutine that follows the query
 * state. refresh and search cancel both job fields before launching into searchJob, so only one
 * load or search runs at a time.
 */
package app.filegrid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.content3.ApiHolder
import app.content3.ContentRepository2
import app.tvdetails.SessionCoroutine
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    val searchRepository: ApiHolder,
    val homeRepository: ContentRepository2,
) : ViewModel() {
    val queryState = MutableStateFlow("")
    val query = queryState.asStateFlow()

    val resultsState = MutableStateFlow<SearchState>(SearchLoading)
    val results = resultsState.asStateFlow()

    private var page = 1

    private var searchJob: Job? = null
    private var loadJob: Job? = null

    init {
        refresh()
        viewModelScope.launch {
            // This coroutine is kept in no job field, so refresh and search never cancel it. It
            // runs until viewModelScope is cleared.
            searchLoadCoroutine(1,this@SearchViewModel)
        }
    }

    fun refresh() {
        searchJob?.cancel()
        loadJob?.cancel()
        searchJob = viewModelScope.launch {
            searchLoadCoroutine(0,this@SearchViewModel)
        }
    }

    /** The search field's edit: the text goes into queryState, which the loader follows. */
    fun onQueryChange(query: String) {
        queryState.value = query
    }

    /** Empties the field; once it settles the loader lists the popular titles again. */
    fun clearSearch() {
        queryState.value = ""
    }

    fun search(query: String) {
        searchJob?.cancel()
        loadJob?.cancel()
        // A new query restarts paging from the first page.
        page = 1
        searchJob = viewModelScope.launch(block = SessionCoroutine(this@SearchViewModel, query, null, 18))
    }
}
