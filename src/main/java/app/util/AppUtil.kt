/*
 * The main screen's menu of the top-level routes (home, the catalogue sections, search, My,
 * settings). MainScreen lays one NavItem a route in a row above the navigation host while a
 * top-level route is shown; choosing an item moves to its route. The item of the route on screen is drawn bold and marked selected.
 */
package app.util

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.CatalogSection
import app.navigation.AppRoute

object AppUtil {
    /** The menu's order and titles. */
    val menu = listOf(
        AppRoute.HOME to "Главная",
        AppRoute.MOVIES to CatalogSection.MOVIES.title,
        AppRoute.SERIES to CatalogSection.SERIES.title,
        AppRoute.CARTOONS to CatalogSection.CARTOONS.title,
        AppRoute.ANIME to CatalogSection.ANIME.title,
        AppRoute.SEARCH to "Поиск",
        AppRoute.MY to "Моё",
        AppRoute.SETTINGS to "Настройки",
    )

    @Composable
    fun NavItem(route: AppRoute, enabled: Boolean, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
        val title = menu.firstOrNull { it.first == route }?.second ?: route.route
        Surface(onClick = onClick, modifier = modifier, enabled = enabled) {
            Text(
                title,
                Modifier.semantics { this.selected = selected }.padding(horizontal = 16.dp, vertical = 6.dp),
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }

    /**
     * A toggle of the search screen (MediaItemAction draws it): its label, bold and marked
     * selected while it is on; onClick switches it.
     */
    @JvmStatic
    @Composable
    fun SearchToggle(label: String, on: Boolean, onClick: () -> Unit, modifier: Modifier) {
        Surface(onClick = onClick, modifier = modifier) {
            Text(
                (if (on) "✓ " else "") + label,
                Modifier.semantics { this.selected = on }.padding(horizontal = 12.dp, vertical = 6.dp),
                fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
