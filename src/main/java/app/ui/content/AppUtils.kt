/*
 * Small pieces the catalogue screens share. ActionChip is one choice of a row of chips (a filter
 * value, a collection): its label, ticked and bold while chosen; onClick chooses it.
 * MediaItemAction draws it.
 */
package app.ui.content

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

object AppUtils {
    @JvmStatic
    @Composable
    fun ActionChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
        Surface(onClick = onClick, modifier = modifier) {
            Text(
                (if (selected) "✓ " else "") + label,
                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
