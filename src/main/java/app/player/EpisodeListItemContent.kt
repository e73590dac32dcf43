/*
 * Renders one row of a lazy list as a SeasonLabel and reports the row's number through onSelect
 * when it is clicked.
 */
package app.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class EpisodeListItemContent(
    private val items: List<Int>,
    private val selectedIndex: Int,
    private val onSelect: Function1<Int, Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The row shows the stored value, not the row position; with items [1, 2, 5], row 2 shows
        // 5 and is selected only when selectedIndex is 5.
        val episodeNumber = items[index].toInt()
        val selected = episodeNumber == selectedIndex

        SeasonButton(
            episodeNumber,
            isSelected = selected,
            onClick = { onSelect(episodeNumber) }
        )
    }
}
