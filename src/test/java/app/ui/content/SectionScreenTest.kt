/*
 * A catalogue section's screen over SectionCatalogViewModel (FilterRepository on ApiProvider's
 * ContentApi) against the backend stand-in with the sample catalogue: the films section lists its
 * films; choosing a genre from the genre filter leaves only that genre's films, and "Все" clears it;
 * back from a title opened from the grid puts focus on its card again.
 */
package app.ui.content

import account.SectionCatalogViewModel
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Text
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.FilterRepository
import app.continuation.TokenManager
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import testing.runMainUntil

/**
 * The qualifiers give a 960 by 1400 dp window to lay the section screen out in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h1400dp")
class SectionScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * A fresh stub is started for each test instance and stopped in tearDown.
     */
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /**
     * shown counts matching nodes instead of asserting, so it can be polled inside runMainUntil
     * without throwing while the screen is still loading.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The view model is built for the "movies" section; unlike the other tests, no sign-in is made
     * before it is used.
     */
    private fun films(): SectionCatalogViewModel {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val api = ApiProvider(context, TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)))
        return SectionCatalogViewModel(FilterRepository(api), SavedStateHandle(mapOf("section" to "movies")))
    }

    @Test
    fun genreFilterNarrowsTheFilmsAndClears() {
        val vm = films()
        // The click callback does nothing here, because only filtering is checked.
        compose.setContent { ContentDetails({ _, _ -> }, viewModel = vm) }

        // The genre chip reading "Жанр: Все" means no genre is chosen yet.
        runMainUntil { shown("Тихая гавань") && shown("Старый дом") && shown("Жанр: Все") }
        // onFirst picks one node in case the chip's text matches more than one.
        compose.onAllNodesWithText("Жанр: Все").onFirst().performClick()
        // The label shown for genre value "боевик" is read from the view model's loaded filters
        // rather than written into the test.
        val action = vm.state.value.filters!!.genres.first { it.value == "боевик" }.label
        runMainUntil { shown(action) }
        compose.onAllNodesWithText(action).onFirst().performClick()
        // Choosing the genre should bring in its two films and drop "Тихая гавань".
        runMainUntil { shown("Ночной экспресс") && shown("Последний рубеж") && !shown("Тихая гавань") }

        // The first "Все" is the collection (all titles); the second clears the genre.
        compose.onAllNodesWithText("Все")[1].performClick()
        // Once the genre is cleared, the films hidden before show again.
        runMainUntil { shown("Тихая гавань") && shown("Старый дом") }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun backFromATitleFocusesItsCard() {
        val vm = films()
        compose.setContent {
            // A two-route NavHost lets a card click leave the catalogue and lets back return to
            // it.
            val nav = rememberNavController()
            NavHost(nav, "catalogue") {
                // The catalogue's click callback navigates to "details", which shows only a text
                // node.
                composable("catalogue") { ContentDetails({ _, _ -> nav.navigate("details") }, viewModel = vm) }
                composable("details") { Text("Подробности") }
            }
        }
        runMainUntil { shown("Последний рубеж") }
        compose.onNodeWithText("Последний рубеж").requestFocus()
        // The card is opened by focus and the Enter key, as from a remote, so it is the card
        // holding focus that is opened.
        compose.onRoot().performKeyInput { pressKey(Key.Enter) }
        runMainUntil { shown("Подробности") }
        // Back goes through the activity's OnBackPressedDispatcher on the UI thread, as a real
        // back press would, and pops "details".
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        runMainUntil { !shown("Подробности") }
        // After returning, focus sits on the card that was opened, not on the first element of the
        // screen.
        compose.onNode(isFocused()).assert(hasText("Последний рубеж"))
    }
}
