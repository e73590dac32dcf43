/*
 * A catalogue section's collection tabs as GridCellContent draws them: each tab shows its label
 * (the section's own label for it when the map has one), and pressing a tab hands its collection
 * to the callback; a filter option hands the option with the options state read at the press.
 */
package app.files.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.anime.CatalogCollection
import app.anime.FilterItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GridCellContentTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun tabsShowTheirLabelsAndSelectTheirCollection() {
        val chosen = mutableListOf<CatalogCollection>()
        val tabs = CatalogCollection.entries
        val cell = GridCellContent(tabs, mapOf(CatalogCollection.POPULAR to "Популярные сериалы"), CatalogCollection.Section, { c: CatalogCollection -> chosen.add(c) }, 1)
        compose.setContent { Row { cell(Unit, 0); cell(Unit, 1) } }
        compose.onNodeWithText("Все").assertExists()
        compose.onNodeWithText("Популярные сериалы").performClick()
        assertEquals(listOf(CatalogCollection.POPULAR), chosen)
    }

    @Test
    fun filterOptionHandsTheOptionAndTheStateAtThePress() {
        val got = mutableListOf<Pair<Any?, Any?>>()
        val options = listOf(FilterItem("2020", "2020"), FilterItem("2021", "2021"))
        val state = mutableStateOf<Any?>("first")
        val cell = GridCellContent(options, "2021", { o: Any?, s: Any? -> got.add(o to s) }, state, 2)
        compose.setContent { Row { cell(Unit, 0); cell(Unit, 1) } }
        state.value = "second"
        compose.onNodeWithText("2020").performClick()
        assertEquals(listOf<Pair<Any?, Any?>>(options[0] to "second"), got)
    }
}
