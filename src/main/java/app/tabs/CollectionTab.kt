/*
 * One tab of a catalogue section's collections (all titles, popular): a button that is filled with
 * the accent colour while its collection is the one shown. GridCellContent draws the row of them.
 */
package app.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import theme.AppColors

@Composable
fun CollectionTab(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = if (selected) ButtonDefaults.colors(containerColor = AppColors.Accent) else ButtonDefaults.colors()
    Button(onClick = onClick, colors = colors) { Text(label, fontSize = 14.sp) }
}
