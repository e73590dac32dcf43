/*
 * One value of an open catalogue filter (a genre, a year, a sort): a button filled with the accent
 * colour while that value is the chosen one. GridCellContent draws the list of them.
 */
package app.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import theme.AppColors

@Composable
fun FilterOption(text: String, selected: Boolean, onClick: () -> Unit) {
    val colors = if (selected) ButtonDefaults.colors(containerColor = AppColors.Accent) else ButtonDefaults.colors()
    Button(onClick = onClick, colors = colors) { Text(text, fontSize = 14.sp) }
}
