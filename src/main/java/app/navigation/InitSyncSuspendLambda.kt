/*
 * Runs one of two suspend start-up sequences against an AuthViewModel, chosen by caseId. Case 0
 * runs three steps in order, and any other value runs a single fetch.
 */
package app.navigation

import kotlinx.coroutines.CoroutineScope

internal class InitSyncSuspendLambda(
    private val delegateFactory: AuthViewModel,
    private val caseId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = delegateFactory
        when (caseId) {
            0 -> {
                // A failure while purging is swallowed so the session revoke and fetch still run.
                try {
                    viewModel.startupTask.resync()
                } catch (e: Exception) {
                    // ignored: the remaining steps still run
                }
                // Exceptions from this call and the fetch after it are not caught and propagate to
                // the launching coroutine.
                viewModel.authRepository.revokeSession()
                viewModel.refreshTask.repository.resetWatchlist()
            }

            else -> {
                viewModel.sessionTask.fetch()
            }
        }
    }
}
