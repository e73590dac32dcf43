/*
 * The focus modifier of a card in the My screen's title grids (TabItemLambda): the card the focus
 * memory (KeyedRetryLoader) names by key takes its keyFocus requester, and the card at its index
 * its indexFocus requester, so the loader's focusTarget lands on the card opened before. When the
 * remembered index lies past the grid's last index (the list got shorter meanwhile), the last card
 * takes indexFocus instead.
 */
package app.data.watch

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import app.player.KeyedRetryLoader

fun Modifier.tabItemFocus(focusState: KeyedRetryLoader, key: String, index: Int, lastIndex: Int): Modifier {
    var result = this
    if (focusState.targetKey.value == key) result = result.focusRequester(focusState.keyFocus)
    val target = focusState.targetIndex.intValue
    if (target >= 0 && index == minOf(target, lastIndex)) result = result.focusRequester(focusState.indexFocus)
    return result
}
