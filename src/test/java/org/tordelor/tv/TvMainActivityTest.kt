/*
 * Starts the app as Android would (TordelorTvApplication, then TvMainActivity through the
 * hand-written Hilt graph), with the backend and Watch Next stand-ins up, and checks the first
 * screen: the navigation graph opens at the home route, whose sections carry their titles, and the
 * menu of the top-level routes above it with home marked. Skipped while TvMainActivity is out of
 * the build. No compose test rule: its clock would hold the activity's recompositions, which the
 * main looper drives here.
 */
package org.tordelor.tv

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(StartRunner::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class TvMainActivityTest {
    @Test
    fun startsOnTheHomeScreen() {
        val backend = Screen.standIns()
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                Screen.settle(2000)
                val texts = Screen.texts(activity)
                assertTrue("texts were $texts", texts.any { it == "Популярные фильмы" || it == "Новинки" })
                // The menu above the host shows every top-level route and marks home as the one on screen.
                assertTrue("texts were $texts", "* Главная" in texts && listOf("Поиск", "Моё", "Настройки").all { it in texts })
            }
        } finally {
            backend.stop()
        }
    }
}
