/*
 * Hilt-injected ViewModel that holds the injected token, auth and fetch dependencies as public
 * properties. It exposes a read-only state flow and starts one coroutine when it is constructed.
 */
package app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.content3.AuthRepository
import app.continuation.TokenManager
import app.lambdas.SuspendLambdaGroup
import app.usecase.ContinueWatchingUseCase
import app.usecase.DelegatingFetcher
import app.usecase.WatchProgressSource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
internal class AuthViewModel @Inject constructor(
    val tokenManager: TokenManager,
    val authRepository: AuthRepository,
    val startupTask: ContinueWatchingUseCase,
    val refreshTask: WatchProgressSource,
    val sessionTask: DelegatingFetcher,
) : ViewModel() {

    /**
     * The state starts at ClickHandler. Writers use mutableState, while observers see uiState,
     * which cannot be written through.
     */
    val mutableState: MutableStateFlow<Any?> = MutableStateFlow(ClickHandler)
    val uiState: StateFlow<Any?> = mutableState.asStateFlow()

    init {
        // The launched work runs in viewModelScope, so it is cancelled when the ViewModel is
        // cleared. It receives this instance as its context.
        viewModelScope.launch(block = SuspendLambdaGroup(7, null, this))
    }

    /** Signing out runs InitSyncSuspendLambda case 0; the token it clears turns the state to SignedOut. */
    fun signOut() {
        viewModelScope.launch(block = InitSyncSuspendLambda(this, 0))
    }
}
