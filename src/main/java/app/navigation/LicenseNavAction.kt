/*
 * Handles a navigation request from an id string in p1 and a second argument chosen by kind: kinds
 * 0 to 4 open details for the id with a ContentType, kind 5 calls o on the navigator before doing
 * the same, and any other kind navigates to a licenses route built from the URL-encoded id and an
 * optional LicensePart. Always returns Unit.
 */
package app.navigation

import android.net.Uri
import app.anime.ContentType
import app.licenses.LicensePart
import androidx.navigation.NavHostController
import org.tordelor.torrent.libtorrent.TorrentUiKt

class LicenseNavAction(
    @JvmField val navigator: NavHostController,
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        // Every kind needs p1 to be a String; anything else fails this cast before any navigation.
        val argument = p1 as String
        when (kind) {
            0 -> {
                val type = p2 as ContentType
                TorrentUiKt.navigateToDetails(navigator, argument, type, null)
            }

            1 -> {
                val type = p2 as ContentType
                TorrentUiKt.navigateToDetails(navigator, argument, type, null)
            }

            2 -> {
                val type = p2 as ContentType
                TorrentUiKt.navigateToDetails(navigator, argument, type, null)
            }

            3 -> {
                val type = p2 as ContentType
                TorrentUiKt.navigateToDetails(navigator, argument, type, null)
            }

            4 -> {
                val movieType = p2 as ContentType
                TorrentUiKt.navigateToDetails(navigator, argument, movieType, null)
            }

            5 -> {
                val nextType = p2 as ContentType
                val navController = navigator
                navController.popBackStack()
                TorrentUiKt.navigateToDetails(navController, argument, nextType, null)
            }

            else -> {
                val part = p2 as LicensePart?
                val encodedId = Uri.encode(argument)
                // Example: id "a b" without a part routes to tv_settings/about/licenses/a%20b;
                // with a part, ?part= and the enum name are appended.
                val partSuffix = if (part != null) "?part=" + part.name else ""
                val destinationRoute = "tv_settings/about/licenses/" + encodedId + partSuffix
                navigator.navigate(destinationRoute)
            }
        }
        return Unit
    }
}
