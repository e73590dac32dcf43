/*
 * Runs one suspending hasReadyItem() call on the given loader, and every branch value, including
 * any outside 0 to 2, makes that same call.
 */
package app.files.ui

import app.player.KeyedRetryLoader
import kotlinx.coroutines.CoroutineScope

class RefreshSuspendLambda(
    private val viewModel: KeyedRetryLoader,
    private val branch: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (branch) {
            0 -> viewModel.focusTarget()
            1 -> viewModel.focusTarget()
            2 -> viewModel.focusTarget()
            else -> viewModel.focusTarget()
        }
    }
}
