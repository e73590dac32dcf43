/*
 * Starts the app as Android would (TordelorTvApplication, then TvMainActivity through the
 * hand-written Hilt graph), with the backend and Watch Next stand-ins up. A new TV holds no
 * session, so the first screen is the activation screen with a code and where to enter it; once a
 * person confirms the code on the stand-in, the graph opens at home, whose sections carry their
 * titles, with the menu of the top-level routes above it and home marked. The remote moves along
 * the menu to the films section, search, My and settings, where a confirmed logout brings the
 * activation screen back.
 * Signed in again from a link to a film, the details open, play opens the player route on it and
 * back comes back. One boot for the whole walk: a second boot in the same JVM never gets
 * its device code (its coroutines wait on something the first one left). Skipped while
 * TvMainActivity is out of the build. No compose test rule: its clock would hold the activity's
 * recompositions, which the main looper drives here.
 */
package org.tordelor.tv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub

@RunWith(StartRunner::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class TvMainActivityTest {
    private fun settleUntil(activity: Activity, done: (List<String>) -> Boolean): List<String> {
        repeat(60) {
            // Real time too, for the stand-in's answers on OkHttp's threads.
            Thread.sleep(100)
            Screen.settle(500)
            val texts = Screen.texts(activity)
            if (done(texts)) return texts
        }
        return Screen.texts(activity)
    }

    /** The text under the last focused node (a dialog's comes after the screen's below it). */
    private fun focused(texts: List<String>): String? =
        texts.lastIndexOf("> [focus]").takeIf { it >= 0 }?.let { texts.getOrNull(it + 1)?.removePrefix("* ") }

    /** The activation screen shows the code under "и введите код"; the person confirms it on the stand-in. */
    private fun activate(activity: Activity, backend: BackendStub) {
        val texts = settleUntil(activity) { "и введите код" in it }
        assertTrue("texts were $texts", "Вход в аккаунт" in texts && texts.any { it.endsWith("/activate") })
        assertTrue("texts were $texts", texts.any { it.startsWith("Код действует ещё") })
        val code = texts[texts.indexOf("и введите код") + 1]
        assertTrue("code $code was not confirmed", backend.confirm(code))
    }

    @Test
    fun signsInMovesAlongTheMenuSignsOutAndPlaysALinkedFilm() {
        val backend = Screen.standIns()
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                fun press(vararg keys: String): List<String> {
                    keys.forEach { Screen.press(activity, it); Screen.settle() }
                    return Screen.texts(activity)
                }
                activate(activity, backend)
                var texts = settleUntil(activity) { t -> t.any { it == "Популярные сериалы" || it == "Популярные фильмы" || it == "Новинки" } }
                assertTrue("texts were $texts", texts.any { it == "Популярные сериалы" || it == "Популярные фильмы" || it == "Новинки" })
                // The menu above the host shows every top-level route and marks home as the one on screen.
                assertTrue("texts were $texts", "* Главная" in texts && listOf("Фильмы", "Аниме", "Поиск", "Моё", "Настройки").all { it in texts })

                // The first arrow puts the focus on the menu's first item, home.
                texts = press("up")
                assertTrue("texts were $texts", texts.take(2) == listOf("> [focus]", "* Главная"))
                // Right and centre open the next route; the menu marks it and its screen shows: the
                // films section lists the stand-in's films.
                press("right", "enter")
                texts = settleUntil(activity) { "Старый дом" in it }
                assertTrue("texts were $texts", "* Фильмы" in texts && "Старый дом" in texts && "Город ветров" !in texts)
                texts = press("right", "right", "right", "right", "enter")
                assertTrue("texts were $texts", "* Поиск" in texts && "Поиск фильмов, сериалов, аниме" in texts)

                texts = press("right", "enter")
                assertTrue("texts were $texts", "* Моё" in texts && "Мой список" in texts)
                texts = press("right", "enter")
                assertTrue("texts were $texts", "* Настройки" in texts && "Выйти" in texts)

                // Down the settings rows to the last one, the logout. Its dialog opens with the
                // focus on "Отмена"; the other button signs out.
                repeat(15) { if (focused(texts) != "Выйти") texts = press("down") }
                assertTrue("texts were $texts", focused(texts) == "Выйти")
                texts = press("enter")
                assertTrue("texts were $texts", "Выйти из аккаунта?" in texts && focused(texts) == "Отмена")
                press("right", "enter")
                texts = settleUntil(activity) { "и введите код" in it }
                assertTrue("texts were $texts", "и введите код" in texts && "Настройки" !in texts)

                // Opened again from a link to a film (as the Watch Next row opens the app), the TV
                // signs in and the graph opens the film's details; play opens the player route on
                // it, and back returns to the details.
                activity.intent = Intent(activity.intent).setData(Uri.parse("tordelor://details/tihaya-gavan?type=MOVIE"))
                activate(activity, backend)
                texts = settleUntil(activity) { t -> t.any { it == "Смотреть" || it == "Продолжить" } }
                val play = texts.first { it == "Смотреть" || it == "Продолжить" }
                repeat(10) { if (focused(texts) != play) texts = press("down") }
                assertTrue("texts were $texts", focused(texts) == play)
                press("enter")
                texts = settleUntil(activity) { play !in it }
                assertTrue("texts were $texts", play !in texts && "Тихая гавань" in texts)
                press("back")
                texts = settleUntil(activity) { play in it }
                assertTrue("texts were $texts", play in texts)
            }
        } finally {
            backend.stop()
        }
    }
}
