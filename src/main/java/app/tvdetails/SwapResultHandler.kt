/*
 * Handles a swap callback by kind. Kind 0 records the picked source target, marks the media title
 * as taken and refreshes the swap panel. Kind 1 records that the swap gave up. Any other kind runs
 * a failure coroutine on the IO dispatcher.
 */
package app.tvdetails

import androidx.lifecycle.viewModelScope
import app.sources.SourceTarget
import app.sources.sourceKind
import app.swap.SwapSession
import app.tasks.FailureCoroutine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SwapResultHandler(val kind: Int, val controller: TvDetailsViewModel, val handler: SwapContext, val state: SwapSession) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 requires the argument to be a SourceTarget.
                val picked = p1 as SourceTarget
                state.target = picked
                TvDetailsViewModel.updateMediaTitle(handler, state, "taken", sourceKind(picked))
                controller.swapPanel.update { current ->
                    current?.let {
                        val status = controller.swapStatusText(state)
                        // The inner copy sets the status text and a flag that is true when there
                        // is no status; the outer copy passes an empty list.
                        SwapPanelState.copyWith(SwapPanelState.copyWith(it, null, status, status == null, 639), emptyList(), null, false, 959)
                    }
                }
            }
            1 -> controller.recordSwapEnd(handler, state, "gave-up")
            else -> controller.viewModelScope.launch(controller.ioDispatcher, block = FailureCoroutine(state, controller, handler, null, 9))
        }
    }
}
