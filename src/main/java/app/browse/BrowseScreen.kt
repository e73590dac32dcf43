/*
 * The search screen (the navigation graph calls it BrowseScreen). A search field writes the typed
 * text into SearchViewModel.queryState; the view model waits for the text to settle and then
 * searches it, or lists the popular titles again when the field is blank. Below the field it shows
 * what SearchViewModel.results holds: the popular titles before anything is typed, the found
 * titles, "nothing found" for a word that matches none, or the error. A card opens its title
 * through onNavigate(slug, type).
 */
package app.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.anime.ContentType
import app.filegrid.SearchEmpty
import app.filegrid.SearchError
import app.filegrid.SearchIdle
import app.filegrid.SearchSuccess
import app.filegrid.SearchViewModel
import app.ui2.posterCard

@Composable
fun BrowseScreen(
    onNavigate: (String, ContentType) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    Column(modifier.fillMaxSize().background(Color(0xFF101418)).padding(horizontal = 40.dp, vertical = 24.dp)) {
        Box(
            Modifier.fillMaxWidth().border(1.dp, Color(0xFF6B7280), RoundedCornerShape(8.dp)).padding(12.dp),
        ) {
            if (query.isEmpty()) Text("Поиск фильмов, сериалов, аниме", color = Color(0xFF9CA3AF), fontSize = 18.sp)
            BasicTextField(
                value = query,
                onValueChange = { viewModel.queryState.value = it },
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
                cursorBrush = SolidColor(Color.White),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        when (val current = results) {
            is SearchIdle -> {
                Text("Популярное", color = Color.White, fontSize = 20.sp, modifier = Modifier.padding(vertical = 12.dp))
                ResultGrid(current.popularContent, onNavigate)
            }
            is SearchSuccess -> {
                Text("Найдено: «${current.query}»", color = Color.White, fontSize = 20.sp, modifier = Modifier.padding(vertical = 12.dp))
                ResultGrid(current.results, onNavigate)
            }
            is SearchEmpty -> Message("По запросу «${current.query}» ничего не найдено")
            is SearchError -> Message(current.message)
            else -> Message("Загрузка…")
        }
    }
}

@Composable
private fun Message(text: String) {
    Text(text, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(vertical = 24.dp))
}

/** The titles as a grid of poster cards; anything that is not a ContentItem is left out. */
@Composable
private fun ResultGrid(items: List<Any?>, onNavigate: (String, ContentType) -> Unit) {
    val titles = items.filterIsInstance<ContentItem>()
    LazyVerticalGrid(
        columns = GridCells.Adaptive(150.dp),
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        items(titles, key = { it.id }) { item -> posterCard(item, { onNavigate(item.slug, item.type) }) }
    }
}
