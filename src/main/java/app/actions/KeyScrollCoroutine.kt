/*
 * Runs inside a coroutine launched by a key handler and turns a direction step or an index into a
 * scroll.
 */
package app.actions

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Scroll started from a key event; [kind] 0 scrolls a [ScrollState] by half its viewport per step
 * in the direction of [amount], any other kind scrolls to the item at [amount].
 */
class KeyScrollCoroutine(val target: Any?, val amount: Int, val kind: Int) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    when (kind) {
      0 -> {
        val scrollState = target as ScrollState
        // With a 1080-pixel viewport, amount 1 scrolls 540 pixels down and amount -1 scrolls 540
        // pixels up.
        val delta = scrollState.viewportSize * amount / 2.0F
        scrollState.animateScrollBy(delta)
      }
      else -> {
        val scroller = target as LazyListState
        scroller.scrollToItem(amount)
      }
    }
  }
}
