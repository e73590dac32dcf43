/*
 * The entries of FilterScreenContent's second row form: one button an entry of items, labelled by
 * the entry's text in extras (the entry itself where extras has none). The focus memory
 * (KeyedRetryLoader) gives its key requester to the entry it remembers and its index requester to
 * the first entry, where the row's own focusRequester also sits; focusing an entry passes its index
 * and the entry to onSelect, and a click records it in the focus memory before passing it to
 * onClick.
 */
package app.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

class RowItemsContent(
    val items: List<*>,
    val extras: Map<*, *>,
    val focusRequester: FocusRequester,
    val focus: KeyedRetryLoader,
    val onSelect: Function2<*, *, *>,
    val onClick: Function1<*, *>,
    val kind: Int,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        scope.items(items.size) { index ->
            val entry = items[index]
            val key = entry.toString()
            var modifier = Modifier.onFocusChanged { if (it.isFocused) (onSelect as (Int, Any?) -> Any?)(index, entry) }
            if (index == 0) modifier = modifier.focusRequester(focusRequester).focusRequester(focus.indexFocus)
            if (key == focus.targetKey.value) modifier = modifier.focusRequester(focus.keyFocus)
            Surface(
                onClick = {
                    focus.setTarget(index, key)
                    (onClick as (Any?) -> Any?)(entry)
                },
                modifier = modifier,
            ) {
                Text((extras[entry] ?: entry).toString(), Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }
        }
    }
}
