/*
 * The content of the tv_settings/about route, which NavContentLambda (selector 0) registers: the
 * about screen with the app's version and its update state from TvUpdateViewModel. Its licenses
 * button goes on to tv_settings/about/licenses and back pops the about entry. The route also hands
 * in the settings state (repoVersion) and the update check (versionCommand), which the screen's
 * check button runs; the screen reads its update state from the view model itself.
 */
package settings

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.about.AboutUpdateScreen
import app.install.TvUpdateViewModel

class AboutLambda(
    @JvmField val navigator: NavHostController,
    @JvmField val repoVersion: () -> Any?,
    @JvmField val versionCommand: () -> Any?,
) {
    @Composable
    fun Content() {
        AboutUpdateScreen(
            hiltViewModel<TvUpdateViewModel>(),
            onOpenLicenses = { navigator.navigate("tv_settings/about/licenses") },
            onBack = { navigator.popBackStack() },
            onCheckForUpdates = { versionCommand() },
        )
    }
}
