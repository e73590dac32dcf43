/*
 * Starts the app as Android would (TordelorTvApplication, then TvMainActivity through the
 * hand-written Hilt graph), with the backend and Watch Next stand-ins up, and checks the first
 * screen: the navigation graph opens at the home route, whose sections carry their titles, and the
 * menu of the top-level routes above it with home marked; then moves by the remote's keys along
 * the menu to search, My, settings and back to home. Skipped while TvMainActivity is out of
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
    fun startsOnTheHomeScreenAndMovesToEachRouteByKeys() {
        val backend = Screen.standIns()
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                Screen.settle(2000)
                var texts = Screen.texts(activity)
                assertTrue("texts were $texts", texts.any { it == "Популярные фильмы" || it == "Новинки" })
                // The menu above the host shows every top-level route and marks home as the one on screen.
                assertTrue("texts were $texts", "* Главная" in texts && listOf("Поиск", "Моё", "Настройки").all { it in texts })

                fun press(vararg keys: String): List<String> {
                    keys.forEach { Screen.press(activity, it); Screen.settle() }
                    return Screen.texts(activity)
                }
                // The first arrow puts the focus on the menu's first item, home.
                texts = press("up")
                assertTrue("texts were $texts", texts.take(2) == listOf("> [focus]", "* Главная"))
                // Right and centre open the next route; the menu marks it and its screen shows.
                texts = press("right", "enter")
                assertTrue("texts were $texts", "* Поиск" in texts && "Поиск фильмов, сериалов, аниме" in texts)
                texts = press("right", "enter")
                assertTrue("texts were $texts", "* Моё" in texts && "Мой список" in texts)
                texts = press("right", "enter")
                assertTrue("texts were $texts", "* Настройки" in texts && "Поиск фильмов, сериалов, аниме" !in texts)
                texts = press("left", "left", "left", "enter")
                assertTrue("texts were $texts", "* Главная" in texts && texts.any { it == "Популярные фильмы" || it == "Новинки" })
            }
        } finally {
            backend.stop()
        }
    }
}
