package app.downloads

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/** Scrolls [state] back to its first item. */
fun scrollToTop(state: LazyListState): suspend CoroutineScope.() -> Unit = {
    state.scrollToItem(0)
}
