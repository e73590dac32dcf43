/*
 * The screen of one catalogue section (films, series, cartoons, anime, popular), as the navigation
 * graph calls it for each CatalogSection route: ContentDetails. It shows what SectionCatalogViewModel
 * holds: the section's title, a choice between its popular titles and all of them, a row of filters
 * (genre, year, quality, status, type, sort) of which one at a time lists its values, and the titles
 * as a grid of poster cards. Choosing a value (or "Все" to clear it) puts it in the state and
 * reloads from page 1; scrolling near the end of the grid loads the next page while there is one.
 * A card opens its title through onOpen(slug, type); the grid's focus memory (KeyedRetryLoader)
 * brings focus back to the card that was opened.
 */
package app.ui.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import account.SectionCatalogUiState
import account.SectionCatalogViewModel
import app.actions.MultiActionThunk
import app.anime.CatalogCollection
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.FilterItem
import app.anime.FilterKind
import app.focus.gridItemFocus
import app.player.KeyedRetryLoader
import app.player.filterOptions
import app.ui2.posterCard
import kotlinx.coroutines.flow.update

@Composable
fun ContentDetails(
    onOpen: (String, ContentType) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SectionCatalogViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val openKindState = remember { mutableStateOf<FilterKind?>(null) }
    var openKind by openKindState
    val gridState = rememberLazyGridState()
    val focusMemory = rememberSaveable(saver = KeyedRetryLoader.saver) { KeyedRetryLoader(null, -1) }
    Column(modifier.fillMaxSize().background(Color(0xFF101418)).padding(horizontal = 40.dp, vertical = 24.dp)) {
        Text(state.section.title, color = Color.White, fontSize = 28.sp)
        LazyRow(contentPadding = PaddingValues(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(CatalogCollection.entries) { collection ->
                Chip(collection.label, collection == state.collection) {
                    if (collection != state.collection) {
                        viewModel.uiState.update { it.copy(collection = collection, items = emptyList(), pagination = null) }
                        viewModel.reload(refresh = true)
                    }
                }
            }
            items(FilterKind.entries.filter { optionsOf(state, it).isNotEmpty() }) { kind ->
                val chosen = selectedOf(state, kind)
                val label = optionsOf(state, kind).firstOrNull { it.value == chosen }?.label ?: "Все"
                Chip(kindLabel(kind) + ": " + label, kind == openKind) { openKind = if (openKind == kind) null else kind }
            }
        }
        val open = openKind
        if (open != null) {
            LazyRow(contentPadding = PaddingValues(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (open != FilterKind.SORT) {
                    item { Chip("Все", selectedOf(state, open) == null) { choose(viewModel, open, null) } }
                }
                // A value's click is MultiActionThunk kind 2: it reads the open filter at click time.
                val select = { kind: FilterKind, value: String -> choose(viewModel, kind, value) }
                items(optionsOf(state, open)) { option ->
                    Chip(option.label, option.value == selectedOf(state, open), MultiActionThunk(select, option, openKindState, 2))
                }
            }
        }
        val error = state.error
        when {
            state.isLoading && state.items.isEmpty() -> Note("Загрузка…")
            error != null && state.items.isEmpty() -> Note(error)
            !state.isLoading && state.items.isEmpty() -> Note("Ничего не найдено")
            else -> {
                val titles = state.items.filterIsInstance<ContentItem>()
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(150.dp),
                    state = gridState,
                    contentPadding = PaddingValues(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    itemsIndexed(titles, key = { _, item -> item.id }) { index, item ->
                        posterCard(item, { onOpen(item.slug, item.type) }, Modifier.gridItemFocus(focusMemory, item.id, index, titles.lastIndex))
                    }
                }
            }
        }
    }
    // Coming back from a title's details puts focus on the card that opened it.
    LaunchedEffect(Unit) { focusMemory.focusTarget() }
    // The next page is asked for when the last visible card is among the last six and the server
    // has more pages; isLoadingMore keeps it to one request at a time.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }.collect { last ->
            val current = viewModel.state.value
            val pagination = current.pagination
            if (last >= 0 && last >= current.items.size - 6 && pagination != null &&
                pagination.currentPage < pagination.totalPages && !current.isLoadingMore && !current.isLoading
            ) {
                viewModel.reload(refresh = false)
            }
        }
    }
}

/** Puts the value chosen for a filter in the state and reloads from page 1; the same value does nothing. */
private fun choose(viewModel: SectionCatalogViewModel, kind: FilterKind, value: String?) {
    val state = viewModel.uiState.value
    if (value == selectedOf(state, kind)) return
    viewModel.uiState.update {
        val cleared = it.copy(items = emptyList(), pagination = null)
        when (kind) {
            FilterKind.GENRE -> cleared.copy(selectedGenre = value)
            FilterKind.YEAR -> cleared.copy(selectedYear = value)
            FilterKind.QUALITY -> cleared.copy(selectedQuality = value)
            FilterKind.STATUS -> cleared.copy(selectedStatus = value)
            FilterKind.TYPE -> if (it.filters?.kinds.isNullOrEmpty()) cleared.copy(selectedAnimeType = value) else cleared.copy(selectedKind = value)
            // No sort means the section's own.
            FilterKind.SORT -> cleared.copy(selectedSort = value ?: it.section.defaultSort)
        }
    }
    viewModel.reload(refresh = true)
}

private fun optionsOf(state: SectionCatalogUiState, kind: FilterKind): List<FilterItem> =
    state.filters?.let { filterOptions(kind, it) } ?: emptyList()

private fun selectedOf(state: SectionCatalogUiState, kind: FilterKind): String? = when (kind) {
    FilterKind.GENRE -> state.selectedGenre
    FilterKind.YEAR -> state.selectedYear
    FilterKind.QUALITY -> state.selectedQuality
    FilterKind.STATUS -> state.selectedStatus
    FilterKind.TYPE -> if (state.filters?.kinds.isNullOrEmpty()) state.selectedAnimeType else state.selectedKind
    FilterKind.SORT -> state.selectedSort
}

private fun kindLabel(kind: FilterKind) = when (kind) {
    FilterKind.GENRE -> "Жанр"
    FilterKind.YEAR -> "Год"
    FilterKind.QUALITY -> "Качество"
    FilterKind.STATUS -> "Статус"
    FilterKind.TYPE -> "Тип"
    FilterKind.SORT -> "Сортировка"
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    val colors = if (selected) ButtonDefaults.colors(containerColor = Color(0xFF3B82F6)) else ButtonDefaults.colors()
    Button(onClick = onClick, colors = colors) { Text(text, fontSize = 14.sp) }
}

@Composable
private fun Note(text: String) {
    Text(text, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(vertical = 24.dp))
}

/**
 * The question put while another cut of the title is about to play (ApplyStateFunction draws it):
 * the two durations, then the answers: switch and carry the position over (onSelect(true)), switch
 * and start from the beginning (onSelect(false)), or stay on the current source a while longer
 * (extend). Back dismisses the question (onDismiss).
 */
@Composable
fun LiveAnswerPrompt(question: app.player.OtherCutQuestion, extend: () -> Unit, onSelect: (Boolean) -> Unit, onDismiss: () -> Unit) {
    androidx.activity.compose.BackHandler(onBack = onDismiss)
    Column(Modifier.background(Color(0xE0101010)).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Следующий источник — другая версия", color = Color.White, fontSize = 20.sp)
        Text(
            "Длительность " + app.util.FormatUtil.formatTime(question.cut.toDurationMs) + " вместо " + app.util.FormatUtil.formatTime(question.cut.fromDurationMs),
            color = Color(0xFFB0B0B0),
            fontSize = 16.sp,
        )
        Button(onClick = { onSelect(true) }) { Text("Продолжить с того же места") }
        Button(onClick = { onSelect(false) }) { Text("Смотреть сначала") }
        Button(onClick = extend) { Text("Остаться на этом источнике") }
    }
}
