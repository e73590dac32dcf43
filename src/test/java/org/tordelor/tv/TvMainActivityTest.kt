/*
 * Starts the app as Android would (TordelorTvApplication, then TvMainActivity through the
 * hand-written Hilt graph), with the backend and Watch Next stand-ins up, and checks the first
 * screen: the navigation graph opens at the home route, whose sections carry their titles. Skipped
 * while TvMainActivity is out of the build.
 */
package org.tordelor.tv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(StartRunner::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class TvMainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsOnTheHomeScreen() {
        val backend = Screen.standIns()
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                Screen.settle(2000)
                val texts = Screen.texts(activity)
                assertTrue("texts were $texts", texts.any { it == "Популярные фильмы" || it == "Новинки" })
            }
        } finally {
            backend.stop()
        }
    }
}
