/*
 * Starts the app as Android would (TordelorTvApplication, then TvMainActivity through the
 * hand-written Hilt graph), with the backend and Watch Next stand-ins up. A new TV holds no
 * session, so the first screen is the activation screen with a code and where to enter it; once a
 * person confirms the code on the stand-in, the navigation graph opens at the home route, whose
 * sections carry their titles, with the menu of the top-level routes above it and home marked;
 * then the remote moves along the menu to search, My, settings and back to home. Signing out in
 * the settings, confirmed in its dialog, brings the activation screen back. Skipped while
 * TvMainActivity is out of the build. No compose test rule: its clock would hold the activity's
 * recompositions, which the main looper drives here.
 */
package org.tordelor.tv

import android.app.Activity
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
        texts.lastIndexOf("> [focus]").takeIf { it >= 0 }?.let { texts.getOrNull(it + 1) }

    /** The activation screen shows the code under "и введите код"; the person confirms it on the stand-in. */
    private fun activate(activity: Activity, backend: BackendStub): List<String> {
        val texts = settleUntil(activity) { "и введите код" in it }
        assertTrue("texts were $texts", "Вход в аккаунт" in texts && texts.any { it.endsWith("/activate") })
        assertTrue("texts were $texts", texts.any { it.startsWith("Код действует ещё") })
        val code = texts[texts.indexOf("и введите код") + 1]
        assertTrue("code $code was not confirmed", backend.confirm(code))
        return settleUntil(activity) { "и введите код" !in it }
    }

    @Test
    fun startsOnTheActivationScreenThenOnHomeAndMovesToEachRouteByKeys() {
        val backend = Screen.standIns()
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                activate(activity, backend)
                var texts = settleUntil(activity) { t -> t.any { it == "Популярные фильмы" || it == "Новинки" } }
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

    @Test
    fun confirmedLogoutInTheSettingsBringsTheActivationScreenBack() {
        val backend = Screen.standIns()
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                activate(activity, backend)
                fun press(vararg keys: String): List<String> {
                    keys.forEach { Screen.press(activity, it); Screen.settle() }
                    return Screen.texts(activity)
                }
                settleUntil(activity) { "* Главная" in it }
                var texts = press("up", "right", "right", "right", "enter")
                assertTrue("texts were $texts", "* Настройки" in texts && "Выйти" in texts)
                // Down the rows to the last one, the logout.
                repeat(15) { if (focused(texts) != "Выйти") texts = press("down") }
                assertTrue("texts were $texts", focused(texts) == "Выйти")
                // The dialog opens with the focus on "Отмена"; the other button signs out.
                texts = press("enter")
                assertTrue("texts were $texts", "Выйти из аккаунта?" in texts && focused(texts) == "Отмена")
                press("right", "enter")
                texts = settleUntil(activity) { "и введите код" in it }
                assertTrue("texts were $texts", "и введите код" in texts && "Настройки" !in texts)
            }
        } finally {
            backend.stop()
        }
    }

    @Test
    fun playOnTheDetailsOpensThePlayerAndBackComesBack() {
        val backend = Screen.standIns()
        try {
            Screen.launch(Uri.parse("tordelor://details/tihaya-gavan?type=MOVIE")).use { controller ->
                val activity = controller.get()
                activate(activity, backend)
                // The details deep link opens the film's details once the TV is signed in.
                var texts = settleUntil(activity) { t -> t.any { it == "Смотреть" || it == "Продолжить" } }
                val play = texts.first { it == "Смотреть" || it == "Продолжить" }
                fun press(vararg keys: String): List<String> {
                    keys.forEach { Screen.press(activity, it); Screen.settle() }
                    return Screen.texts(activity)
                }
                repeat(10) { if (focused(texts) != play) texts = press("down") }
                assertTrue("texts were $texts", focused(texts) == play)
                // The player route takes the hand-off: its screen names the film, the details are gone.
                press("enter")
                texts = settleUntil(activity) { play !in it }
                assertTrue("texts were $texts", play !in texts && "Тихая гавань" in texts)
                texts = press("back")
                texts = settleUntil(activity) { play in it }
                assertTrue("texts were $texts", play in texts)
            }
        } finally {
            backend.stop()
        }
    }
}
