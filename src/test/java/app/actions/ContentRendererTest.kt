/*
 * ContentRenderer as the catalogue's filter list draws it (NavContentLambda kind 1): the "Все" chip
 * in a lazy list, whose press hands no option together with the filter state read at the press;
 * and the title row (kind 0) showing its title, subtitle and badge.
 */
package app.actions

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentRendererTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun allChipHandsNoOptionWithTheFilterStateAtThePress() {
        val chosen = mutableListOf<Pair<Any?, Any?>>()
        val filter = mutableStateOf<Any?>("genre")
        val onChange = { option: Any?, state: Any? -> chosen.add(option to state); Unit }
        val all = composableLambdaInstance(1, true, ContentRenderer(null, onChange, filter, 1))
        compose.setContent {
            LazyColumn { item { all(this, currentComposer, 0) } }
        }
        filter.value = "year"
        compose.onNodeWithText("Все").performClick()
        assertEquals(listOf<Pair<Any?, Any?>>(null to "year"), chosen)
    }

    @Test
    fun titleRowShowsTitleSubtitleAndBadge() {
        val row = composableLambdaInstance(2, true, ContentRenderer("4K", "Дюна", "2021", 0))
        compose.setContent {
            LazyColumn { item { row(this, currentComposer, 0) } }
        }
        compose.onNodeWithText("Дюна").assertExists()
        compose.onNodeWithText("2021").assertExists()
        compose.onNodeWithText("4K").assertExists()
    }
}
