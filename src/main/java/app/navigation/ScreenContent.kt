/*
 * Route content that takes a route argument; kind picks the screen. Kind 1 is the tv_details
 * route of NavContentLambda: the details screen (SeriesScreen) for the slug, whose
 * TvDetailsViewModel reads slug, type and season from the entry's saved-state handle. Back pops
 * the details entry; play opens the player route (tv_player), which takes the view model's
 * hand-off; load errors stay on the screen.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.player.ui.SeriesScreen

class ScreenContent(@JvmField val kind: Int, @JvmField val navigator: NavHostController) {
    @Composable
    fun Content(slug: String) {
        when (kind) {
            1 -> SeriesScreen(
                slug,
                onBack = { navigator.popBackStack() },
                onPlay = { _, _ -> navigator.navigate("tv_player") },
                onError = { _, _ -> },
            )
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
