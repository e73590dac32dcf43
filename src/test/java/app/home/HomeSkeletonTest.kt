/*
 * The home screen's loading skeleton as the list draws it: ThemeTokens' composable lambdas over
 * HomeSectionItem show each section's header (its title) over a row of placeholder cards; and
 * PageSwitchAction, the collection tabs' switch, still selects the chosen tab when the neighbour's
 * focus requester is not attached yet.
 */
package app.home

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.anime.CatalogCollection
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeSkeletonTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun sectionsShowTheirTitlesWhileLoading() {
        compose.setContent {
            LazyColumn {
                item { ThemeTokens.ShapeMedium.invoke(this, currentComposer, 0) }
                item { ThemeTokens.TextTitle.invoke(this, currentComposer, 0) }
            }
        }
        compose.onNodeWithText("Популярные сериалы").assertExists()
        compose.onNodeWithText("Новинки").assertExists()
    }

    @Test
    fun switchingTabsSelectsTheTabEvenWithoutAFocusTarget() {
        val chosen = mutableListOf<String>()
        val tabs = CatalogCollection.entries
        val requesters = tabs.associate { it.key to FocusRequester() }
        PageSwitchAction(0, tabs, requesters, { key: Any? -> chosen.add(key as String) }, CatalogCollection.POPULAR).invoke()
        assertEquals(listOf("popular"), chosen)
    }
}
