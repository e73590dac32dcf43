/*
 * The player's episode picker: season buttons, the "current of total" header, and episode rows whose
 * availability (AppSupport.isAvailable) decides the second line - the duration for a playable
 * episode, a fixed notice for an unavailable one.
 */
package app.player

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.details.SeasonPosition
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EpisodeListTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Every episode carries the same "45 мин" text. onNodeWithText fails on more than one match,
     * so finding it once shows that only the available row prints its duration.
     */
    private fun episode(number: Int, title: String, status: EpisodeAvailability) =
        Episode("e$number", number, title, "45 мин", 45, null, status = status, airDate = null)

    @Test
    fun availabilityDecidesTheSecondLine() {
        val episodes = listOf(episode(1, "Пилот", EpisodeAvailability.AVAILABLE), episode(2, "Финал", EpisodeAvailability.UNAVAILABLE))
        compose.setContent {
            // Season 2 is selected with SeasonPosition(1, 2), which the header renders as "Сезон 2
            // · 1 из 2". Row titles get a two-digit number prefix, as in "01. Пилот".
            EpisodeList(listOf(1, 2), 2, episodes, "e1", emptyMap(), false, SeasonPosition(1, 2), {}, {}, KeyedRetryLoader(null, -1))
        }
        compose.onNodeWithText("Сезон 2 · 1 из 2").assertIsDisplayed()
        compose.onNodeWithText("01. Пилот").assertIsDisplayed()
        compose.onNodeWithText("45 мин").assertIsDisplayed()
        compose.onNodeWithText("02. Финал").assertIsDisplayed()
        compose.onNodeWithText("Просмотр недоступен").assertIsDisplayed()
    }

    @Test
    fun theCurrentEpisodeIsFocused() {
        val episodes = listOf(episode(1, "Пилот", EpisodeAvailability.AVAILABLE), episode(2, "Финал", EpisodeAvailability.AVAILABLE))
        compose.setContent {
            // The current id is "e2" and no season position is given. Focus must land on the
            // second row, so it follows the current episode rather than the first row.
            EpisodeList(listOf(1), 1, episodes, "e2", emptyMap(), false, null, {}, {}, KeyedRetryLoader(null, -1))
        }
        compose.onNode(isFocused()).assert(hasText("02. Финал"))
    }
}
