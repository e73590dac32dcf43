/*
 * Counts a code's lifetime down once per second and rewrites the shown remaining time. When the
 * count ends it cancels polling and switches to StatusReason.
 */
package tv.activation

import kotlinx.coroutines.delay

internal suspend fun countdownLoop(
    totalSeconds: Int,
    viewModel: TvActivationViewModel,
) {
    val stateFlow = viewModel.stateFlow
    // Runs totalSeconds + 1 steps: for 3 it writes 3, 2, 1, 0 with a one-second delay after each,
    // about 4 s in all.
    for (remaining in totalSeconds downTo 0) {
        val current = stateFlow.value
        if (current is ShowCodeState) {
            stateFlow.value =
                ShowCodeState(
                    userCode = current.userCode,
                    activateUrl = current.activateUrl,
                    remainingSeconds = remaining,
                )
        }
        delay(1000L)
    }
    viewModel.pollJob?.cancel(null)
    stateFlow.value = StatusReason
}
