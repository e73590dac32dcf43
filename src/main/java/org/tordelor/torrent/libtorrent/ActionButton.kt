/*
 * The text button the settings page puts at its end ("О приложении", SettingsScreen imports it
 * from here): a TV button with its label, across the whole width when fullWidth is set.
 */
package org.tordelor.torrent.libtorrent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text

@Composable
fun ActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, fullWidth: Boolean = false) {
    Button(
        onClick = onClick,
        modifier = if (fullWidth) modifier.fillMaxWidth() else modifier
    ) {
        Text(text = text, fontSize = 18.sp)
    }
}
