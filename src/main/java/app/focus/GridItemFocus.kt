/*
 * Focus memory for one cell of a lazy grid. The cell whose key is the KeyedRetryLoader's target
 * carries its key requester; the cell at the target index carries its index requester (the last
 * cell when the target index lies past the end of a grid that has since grown shorter). Focusing
 * a cell records it as the target, so coming back to the grid can restore focus there.
 */
package app.focus

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import app.player.KeyedRetryLoader

fun Modifier.gridItemFocus(loader: KeyedRetryLoader, key: String, index: Int, lastIndex: Int): Modifier {
    var modifier = this
    if (loader.targetKey.value == key) {
        modifier = modifier.focusRequester(loader.keyFocus)
    }
    val targetIndex = loader.targetIndex.intValue
    if (targetIndex >= 0 && index == minOf(targetIndex, lastIndex)) {
        modifier = modifier.focusRequester(loader.indexFocus)
    }
    return modifier.onFocusChanged { if (it.isFocused) loader.setTarget(index, key) }
}
