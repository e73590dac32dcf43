/*
 * SearchScreenContent's cache budget dialog (case 1) drawn on its own: the title, one row per
 * choice with the current one marked, the note under the no-limit row, and a pressed row handing
 * its choice (null for no limit) to the callback.
 */
package app.filegrid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import app.cache2.CacheBudgetOptions
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h1400dp")
class OptionDialogTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun budgetRowsReportTheirChoice() {
        val gb = 1_073_741_824L
        val picked = mutableListOf<Long?>()
        val options = CacheBudgetOptions(8 * gb, arrayListOf(4 * gb, 8 * gb, null))
        compose.setContent {
            val focus = remember { FocusRequester() }
            val onSelect: (Long?) -> Unit = { picked += it }
            composableAs<@Composable () -> Unit>(rememberComposableLambda(1, true, SearchScreenContent(options, focus, onSelect, 1)))()
        }
        compose.waitForIdle()
        compose.onNodeWithText("Место под кэш").assertIsDisplayed()
        compose.onNodeWithText("✓").assertIsDisplayed()
        compose.onNodeWithText("Место всё равно", substring = true).assertIsDisplayed()
        compose.onNodeWithText("4 ГБ").performClick()
        compose.onNodeWithText("Не ограничивать").performClick()
        assertEquals(listOf(4 * gb, null), picked)
    }
}
