/*
 * One component row of the about list (ListItemContent variant 0): a clickable surface with the
 * component's title and, below it, a detail line when there is one (FFmpeg's version). Clicking it
 * opens the component's licence.
 */
package org.tordelor.torrent.libtorrent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import theme.AppColors

@Composable
fun EntryRow(title: String, onClick: () -> Unit, modifier: Modifier = Modifier, detail: String? = null) {
    Surface(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
            Text(title)
            if (detail != null) {
                Text(detail, color = AppColors.TextSecondary, fontSize = 14.sp)
            }
        }
    }
}
