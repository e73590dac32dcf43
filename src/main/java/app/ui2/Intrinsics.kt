/*
 * The rows and cards the browsing screens share. titledRow draws a section of the home screen: its
 * title (with the section's icon when it has one) over a horizontal list of poster cards, each of
 * which opens its title through onOpen(slug, type). placeholderRow stands in for a row whose items
 * are still on their way. posterCard is the focusable card of one title, used by the rows, the
 * search results and the catalogue grid; missing art is a plain grey box with the title. Called
 * from the home screen (app.settings.SettingsScreen) and, as compiled code, from
 * app/home/ScreenContentLambda (titledRow) and app/home/ContentLambda (placeholderRow).
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.anime.ContentType
import coil3.compose.AsyncImage

private val PlaceholderColor = Color(0xFF2A2D33)

/**
 * One home section: title and icon over a row of poster cards. Items that are not ContentItems are
 * skipped. onFocused hears which card of the row got focus (position and slug; a KeyedRetryLoader's
 * setTarget, so coming back to the row lands on it); focusRequester, when given, goes on the first card.
 * onMore, when given, puts an "Все" button beside the title (the row's catalogue section).
 */
@Composable
fun titledRow(
    title: String,
    icon: ImageVector?,
    items: List<*>,
    onOpen: (String, ContentType) -> Unit,
    onFocused: ((Int, String) -> Unit)? = null,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    onMore: (() -> Unit)? = null,
) {
    val titles = items.filterIsInstance<ContentItem>()
    Column(modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 40.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Image(rememberVectorPainter(icon), contentDescription = null, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(title, color = Color.White, fontSize = 20.sp)
            if (onMore != null) {
                Spacer(Modifier.width(16.dp))
                Surface(onClick = onMore) { Text("Все", fontSize = 14.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) }
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 40.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            items(titles.size, key = { titles[it].id }) { index ->
                val item = titles[index]
                val first = if (index == 0 && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
                posterCard(item, { onOpen(item.slug, item.type) }, first.onFocusChanged { if (it.isFocused) onFocused?.invoke(index, item.slug) })
            }
        }
    }
}

/**
 * A row of count grey cards while a section loads; rowIndex only varies the title bar's width.
 * modifier has no default, so Java's compiled ContentLambda calls it as written.
 */
@Composable
fun placeholderRow(rowIndex: Int, count: Int, modifier: Modifier) {
    Column(modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Box(
            Modifier.padding(horizontal = 40.dp).width((160 + 20 * (rowIndex % 3)).dp).height(20.dp)
                .background(PlaceholderColor, RoundedCornerShape(4.dp)),
        )
        Row(Modifier.padding(horizontal = 40.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            repeat(count) {
                Box(Modifier.width(150.dp).height(225.dp).background(PlaceholderColor, RoundedCornerShape(8.dp)))
            }
        }
    }
}

/** The focusable poster card of one title: the poster (or a grey box) and the title with its year. */
@Composable
fun posterCard(item: ContentItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Surface(onClick = onClick, modifier = modifier.width(150.dp)) {
        Column {
            Box(Modifier.fillMaxWidth().height(225.dp).background(PlaceholderColor)) {
                if (item.poster != null) {
                    AsyncImage(
                        model = item.poster,
                        contentDescription = item.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            Text(item.title, modifier = Modifier.padding(6.dp), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (item.year > 0) {
                Text(item.year.toString(), modifier = Modifier.padding(start = 6.dp, bottom = 6.dp), fontSize = 12.sp)
            }
        }
    }
}
