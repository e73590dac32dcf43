/*
 * The tracks panel's open section lists its entries (LazyListContent over CursorNavigator's
 * entries, ListItemContent for each): the chosen entry is ticked - the subtitles-off entry while
 * no subtitle plays, the playing source in the source section, with the one the device can't
 * play marked.
 */
package app.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.audio.SourceRow
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrackMenuEntriesTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun theOpenSectionTicksItsChosenEntry() {
        val sources = listOf(SourceRow("n1", "Источник 1", false), SourceRow("n2", "Источник 2", true))
        var cursor by mutableStateOf(PanelCursor(TrackType.Subtitles, true, 1))
        compose.setContent {
            TrackMenu(
                true, TrackMenuState(CursorNavigator(2, 1, 2), cursor, 1), TrackMenuActions({}, {}, {}),
                listOf("Озвучка студии", "Оригинал"), listOf("Русские"), sources, 1, null,
            )
        }
        compose.onNodeWithText("✓ Выкл.").assertExists()
        compose.onNodeWithText("   Русские").assertExists()
        cursor = PanelCursor(TrackType.Quality, true, 0)
        compose.waitForIdle()
        compose.onNodeWithText("   Источник 1").assertExists()
        compose.onNodeWithText("✓ Источник 2 (не поддерживается)").assertExists()
        compose.onNodeWithText("   Русские").assertDoesNotExist()
    }
}
