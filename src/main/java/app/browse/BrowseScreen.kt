/*
 * The search screen (the navigation graph calls it BrowseScreen). Its search field is
 * SearchScreenContent's search box (case 0): each edit goes to SearchViewModel.onQueryChange, the
 * clear button to clearSearch, and the view model waits for the text to settle and then searches
 * it, or lists the popular titles again when the field is blank; the keyboard's search action
 * moves focus to the first visible result. Below the field it shows what SearchViewModel.results
 * holds: the popular titles before anything is typed, the found titles, "nothing found" for a word
 * that matches none, or the error. The titles are GridContentBuilder's grid of ContentCards, whose
 * focus memory brings focus back to the card that was opened; a card opens its title through
 * onNavigate(slug, type).
 */
package app.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.anime.ContentType
import app.filegrid.GridContentBuilder
import app.filegrid.SearchEmpty
import app.filegrid.SearchError
import app.filegrid.SearchIdle
import app.filegrid.SearchScreenContent
import app.filegrid.SearchSuccess
import app.filegrid.SearchViewModel
import app.filegrid.composableAs
import app.focus.tryRequestFocus
import app.player.KeyedRetryLoader

@Composable
fun BrowseScreen(
    onNavigate: (String, ContentType) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val query = viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    val moveToResults = remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    val firstVisible = remember { FocusRequester() }
    val focusMemory = rememberSaveable(saver = KeyedRetryLoader.saver) { KeyedRetryLoader(null, -1) }
    Column(modifier.fillMaxSize().background(Color(0xFF101418)).padding(horizontal = 40.dp, vertical = 24.dp)) {
        val searchBox = rememberComposableLambda(509354012, true, SearchScreenContent(viewModel, moveToResults, query, 0))
        composableAs<@Composable () -> Unit>(searchBox)()
        val onItemClick: (Any?, Any) -> Unit = { item, _ -> (item as ContentItem).let { onNavigate(it.slug, it.type) } }
        when (val current = results) {
            is SearchIdle -> {
                Text("Популярное", color = Color.White, fontSize = 20.sp, modifier = Modifier.padding(vertical = 12.dp))
                ResultGrid(current.popularContent, gridState, firstVisible, focusMemory, onItemClick)
            }
            is SearchSuccess -> {
                Text("Найдено: «${current.query}»", color = Color.White, fontSize = 20.sp, modifier = Modifier.padding(vertical = 12.dp))
                ResultGrid(current.results, gridState, firstVisible, focusMemory, onItemClick)
            }
            is SearchEmpty -> Message("По запросу «${current.query}» ничего не найдено")
            is SearchError -> Message(current.message)
            else -> Message("Загрузка…")
        }
    }
    LaunchedEffect(moveToResults.value) {
        if (moveToResults.value) {
            firstVisible.tryRequestFocus()
            moveToResults.value = false
        }
    }
    // Coming back from a title's details puts focus on the card that opened it.
    LaunchedEffect(Unit) { focusMemory.focusTarget() }
}

@Composable
private fun Message(text: String) {
    Text(text, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(vertical = 24.dp))
}

/** The titles as GridContentBuilder's grid of cards; anything that is not a ContentItem is left out. */
@Composable
private fun ResultGrid(
    items: List<Any?>,
    state: LazyGridState,
    firstVisible: FocusRequester,
    focusMemory: KeyedRetryLoader,
    onItemClick: (Any?, Any) -> Unit,
) {
    val titles = items.filterIsInstance<ContentItem>()
    LazyVerticalGrid(
        columns = GridCells.Adaptive(150.dp),
        state = state,
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        content = GridContentBuilder(titles, state, firstVisible, focusMemory, onItemClick, 0),
    )
}
