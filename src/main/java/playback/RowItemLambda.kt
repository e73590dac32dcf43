/*
 * One entry of a selection row (OneArgLambda kind 2): the option at an index, drawn as a button
 * that is shown as chosen when its key is the selected key, and that hands the option to onSelect
 * when pressed.
 */
package playback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Button
import androidx.tv.material3.Text

class RowItemLambda(
    val items: List<*>,
    val selectedKey: String,
    val onSelect: (Any?) -> Any?,
    val kind: Int,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val option = items[index]
        val selected = TrackKeyLambda.optionKey(option) == selectedKey
        Button(onClick = { onSelect(option) }) {
            Text(
                TrackKeyLambda.optionLabel(option),
                color = if (selected) Color.White else Color.LightGray,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
