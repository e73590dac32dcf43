/*
 * Opens the details screen of a title: builds the details route of the navigation graph
 * (NavContentLambda's "tv_details/{slug}?season={season}&type={type}") from the slug, the
 * optional season and the content type's name, the same form the Watch Next deep links carry, and
 * navigates there. LicenseNavAction calls it for every "open this title" callback. TorrentScreen
 * draws the torrent wait screen (navigation's ActionDispatcher kind 0) from app.tvdetails'
 * WaitScreenState.
 */
package org.tordelor.torrent.libtorrent

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.tv.material3.Text
import app.anime.ContentType
import app.tvdetails.WaitScreenState

object TorrentUiKt {
    @JvmStatic
    fun navigateToDetails(navController: NavController, slug: String, type: ContentType, season: Int?) {
        val seasonPart = if (season != null) "season=$season&" else ""
        navController.navigate("tv_details/" + Uri.encode(slug) + "?" + seasonPart + "type=" + type.name)
    }

    /**
     * While playback starts: the buffer's fill, the download rate against the rate the stream
     * needs, the peers, the minutes left when known and the source being switched to.
     */
    @Composable
    fun TorrentScreen(state: WaitScreenState) {
        Column(
            Modifier.fillMaxSize().background(Color(0xCC000000)).padding(48.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Подготовка к просмотру", color = Color.White, fontSize = 24.sp)
            LinearProgressIndicator(progress = { state.filled.coerceIn(0f, 1f) }, modifier = Modifier.width(360.dp).padding(vertical = 16.dp))
            val required = state.requiredBps?.let { " из ${it / 1024} КБ/с" } ?: ""
            Text("Скорость: ${state.rateBps / 1024} КБ/с$required, пиров: ${state.peers}", color = Color.Gray, fontSize = 16.sp)
            state.leftMinutes?.let { Text("Осталось около $it мин", color = Color.Gray, fontSize = 16.sp) }
            state.switchingTo?.let { Text("Переключение на $it", color = Color.White, fontSize = 16.sp) }
        }
    }
}
