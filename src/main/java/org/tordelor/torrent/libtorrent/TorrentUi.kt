/*
 * Opens the details screen of a title: builds the details route of the navigation graph
 * (NavContentLambda's "tv_details/{slug}?season={season}&type={type}") from the slug, the
 * optional season and the content type's name, the same form the Watch Next deep links carry, and
 * navigates there. LicenseNavAction calls it for every "open this title" callback.
 */
package org.tordelor.torrent.libtorrent

import android.net.Uri
import androidx.navigation.NavController
import app.anime.ContentType

object TorrentUiKt {
    @JvmStatic
    fun navigateToDetails(navController: NavController, slug: String, type: ContentType, season: Int?) {
        val seasonPart = if (season != null) "season=$season&" else ""
        navController.navigate("tv_details/" + Uri.encode(slug) + "?" + seasonPart + "type=" + type.name)
    }
}
