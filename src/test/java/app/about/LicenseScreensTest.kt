/*
 * The licence screens as the settings route draws them: the list shows the bundled components,
 * choosing one opens it on its notices, and its page shows the copyright line and, on the licence
 * button, the licence text.
 */
package app.about

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.content.LicenseScreen
import app.licenses.LicensePart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LicenseScreensTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aComponentIsChosenFromTheListAndItsLicenceRead() {
        var opened by mutableStateOf<Pair<String, LicensePart?>?>(null)
        compose.setContent {
            val chosen = opened
            if (chosen == null) AboutScreen({ id, part -> opened = id to part }, {})
            else LicenseScreen(chosen.first, chosen.second, {})
        }
        compose.onNodeWithText("AndroidX (", substring = true).performClick()
        compose.waitForIdle()
        assertEquals("androidx" to LicensePart.Notices, opened)

        compose.onNodeWithText("Copyright (c) 2018 The Android Open Source Project").assertExists()
        compose.onNodeWithText("Лицензия").performClick()
        compose.onNodeWithText("TERMS AND CONDITIONS FOR USE", substring = true).assertExists()
    }
}
