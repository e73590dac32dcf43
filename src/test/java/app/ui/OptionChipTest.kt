/*
 * A title's quality option as a card (ContentUtils.OptionChip laid out by ReminderCardContent):
 * the chosen option that can be switched to now says so and ticks in the content colour; one that
 * has to wait ticks in DelayedTint without the note; the playing option says "смотрим сейчас".
 */
package app.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithText
import app.content.QualityOption
import app.player.DelayedTint
import app.player.InstantTint
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OptionChipTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun theCheckTellsWhetherTheOptionSwitchesAtOnce() {
        compose.setContent {
            Column {
                ContentUtils.OptionChip(QualityOption("a", "1080p", false, "1080p"), true, true, {}, Modifier)
                ContentUtils.OptionChip(QualityOption("b", "720p", true, "720p"), true, false, {}, Modifier)
            }
        }
        compose.onNodeWithText("Включится без ожидания").assertExists()
        compose.onNodeWithText("смотрим сейчас").assertExists()
        val delayed = SemanticsMatcher.expectValue(InstantTint, DelayedTint)
        compose.onAllNodes(delayed).assertCountEquals(1)
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(InstantTint)).assertCountEquals(2)
    }
}
