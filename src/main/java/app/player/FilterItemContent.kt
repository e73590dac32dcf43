/*
 * The trailing entry of a section catalogue's row that opens its filters: a focusable card with
 * the label and, when some are set, how many filters are chosen. LazyRowContent adds it after the
 * titles when the row was given a filter action.
 */
package app.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

class FilterItemContent(
    val chosenFilters: Int,
    val onFilter: () -> Any?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Surface(onClick = { onFilter() }) {
            Text(if (chosenFilters > 0) "Фильтры ($chosenFilters)" else "Фильтры", modifier = Modifier.padding(12.dp))
        }
    }
}
