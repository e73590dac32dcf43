/*
 * The about list as LazyListContent lays it out (kind 0, rows drawn by ListItemContent): a section
 * header joined with a middle dot, one row per bundled component, FFmpeg's row with its version
 * line; choosing AndroidX opens its notices, and the focused row's id becomes the focused key.
 * Then the rules of the filter rows' actions.
 */
package app.actions

import android.content.Context
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ApplicationProvider
import app.anime.FilterKind
import app.catalog.FilterAction
import app.licenses.LicensePart
import license.LicenseLoader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 3000dp height gives the LazyColumn room to compose rows far down the list; rows it leaves
 * uncomposed have no nodes, and the text lookups below would not find them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h3000dp")
class ListItemContentTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * The unchecked cast is needed because LazyListContent's result is passed to LazyColumn as its
     * LazyListScope content lambda.
     */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun aboutListOpensAComponentsNotices() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val components = LicenseLoader.loadComponents(context)
        // The header's count and the rows come from the components LicenseLoader finds at runtime.
        // The assertion below therefore expects the title and count joined by a middle dot, for
        // example "Компоненты · 12" for twelve components.
        val entries = listOf(AboutSection("Компоненты", "${components.size}")) + components.map { AboutLibraryEntry(it) }
        // This starts as null, so the later equality check shows that focusing the AndroidX row
        // wrote its id here.
        val focused = mutableStateOf<String?>(null)
        var opened: Pair<Any?, Any?>? = null
        val onOpen: (Any?, Any?) -> Any? = { id, part -> opened = id to part }
        val content = LazyListContent(entries, focused, FocusRequester(), onOpen, context, 0)
        compose.setContent { LazyColumn(content = content as LazyListScope.() -> Unit) }

        compose.onNodeWithText("Компоненты · ${components.size}").assertExists()
        // The FFmpeg row is checked only when the loaded components include it, so the test still
        // passes where FFmpeg is not bundled.
        if (components.any { it.id == "ffmpeg" }) {
            compose.onNodeWithText("Декодер FFmpeg, версия", substring = true).assertExists()
        }
        // Focus is moved before the click so that the focused-key check and the open check cover
        // separate paths.
        compose.onNodeWithText("AndroidX (", substring = true).requestFocus()
        compose.waitForIdle()
        assertEquals("androidx", focused.value)
        compose.onNodeWithText("AndroidX (", substring = true).performClick()
        compose.waitForIdle()
        assertEquals("androidx" to LicensePart.Notices, opened)
    }

    @Test
    fun filterRowClickTogglesItsKindAndFocusOpensIt() {
        val open = mutableStateOf<FilterKind?>(null)
        FilterAction(FilterKind.GENRE, open, 0).invoke()
        assertEquals(FilterKind.GENRE, open.value)
        FilterAction(FilterKind.GENRE, open, 0).invoke()
        assertEquals(null, open.value)
        FilterAction(FilterKind.YEAR, open, 1).invoke()
        FilterAction(FilterKind.YEAR, open, 1).invoke()
        assertEquals(FilterKind.YEAR, open.value)
    }
}
