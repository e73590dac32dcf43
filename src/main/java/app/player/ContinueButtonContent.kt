/*
 * Fills a row-scoped button with a play icon, a 4 dp gap and a label: "Смотреть" when not
 * resumable, otherwise "Продолжить" plus an optional season/episode tag and, unless the target is
 * the next episode, the formatted resume position.
 */
package app.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.tvdetails.ResumeTarget
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import app.util.FormatUtil

@Composable
fun RowScope.ContinueButtonContent(
    resumable: Boolean,
    progress: ResumeTarget?,
) {
    Icon(
        imageVector = Icons.Filled.PlayArrow,
        contentDescription = null,
        tint = Color.White,
    )
    Spacer(Modifier.width(4.dp))
    val label = if (resumable) {
        // A resumable call must supply progress, since a null here throws. Season 2 with episode 5
        // gives " С2:Э5", and if either number is missing the tag is dropped.
        val p = progress!!
        val episodeTag = if (p.seasonNumber != null && p.episodeNumber != null) {
            " С" + p.seasonNumber + ":Э" + p.episodeNumber
        } else {
            ""
        }
        if (p.isNextEpisode) {
            "Продолжить" + episodeTag
        } else {
            "Продолжить" + episodeTag + " с " + FormatUtil.formatTime(p.positionMs)
        }
    } else {
        "Смотреть"
    }
    Text(label)
}
