/*
 * Packs the suspend blocks that view models launch in their scope into one class: the integer
 * kind picks the body, and the two captured values are what it works on. Kind 7 is AuthViewModel's
 * start: it follows the stored refresh token, publishes SignedIn or SignedOut in place of the
 * initial ClickHandler, and each time a session begins runs the start-up sync
 * (InitSyncSuspendLambda case 1). Signing out clears the token, which turns the state back to
 * SignedOut.
 */
package app.lambdas

import app.navigation.AuthViewModel
import app.navigation.InitSyncSuspendLambda
import app.navigation.SignedIn
import app.navigation.SignedOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class SuspendLambdaGroup(
    private val kind: Int,
    private val arg: Any?,
    private val owner: Any,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            7 -> {
                val viewModel = owner as AuthViewModel
                viewModel.tokenManager.refreshTokenSource
                    .map { it != null }
                    .distinctUntilChanged()
                    .collect { signedIn ->
                        viewModel.mutableState.value = if (signedIn) SignedIn else SignedOut
                        if (signedIn) InitSyncSuspendLambda(viewModel, 1).invoke(scope)
                    }
            }

            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
