/*
 * Drives TV device activation. It registers the device, shows the returned code, then runs a poll
 * job and a countdown job side by side in viewModelScope. Both jobs write the shared stateFlow.
 * Each can reach the other through pollJob and countdownJob, so whichever finishes first cancels
 * the other. Screens observe only the read-only uiState.
 */
package tv.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.continuation.DeviceIdStore
import app.usecase.AuthUseCase
import app.usecase.RegistrationResult

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Manages device activation for TV.
 *
 * Flow:
 * 1. On init, registers the device to get a user code and activation URL
 * 2. Counts down the remaining seconds of the code
 * 3. Polls for activation status, backing off when asked to
 * 4. On success, emits [DownloadStatus]
 */
@HiltViewModel
public class TvActivationViewModel @Inject constructor(
    private val codeRepository: AuthUseCase,
    internal val pollRepository: AuthUseCase,
    private val deviceManager: DeviceIdStore,
) : ViewModel() {

    /**
     * Starts at PlayerWindow, which restartActivation sets again before each registration attempt.
     */
    internal val stateFlow: MutableStateFlow<CeilingLift> = MutableStateFlow(PlayerWindow)
    
    val uiState: StateFlow<CeilingLift> = stateFlow.asStateFlow()

    /**
     * These are assigned only after a successful registration and stay null until then, so the
     * cancel calls on them are skipped.
     */
    internal var pollJob: Job? = null
    internal var countdownJob: Job? = null

    init {
        restartActivation()
    }

    /**
     * Cancels any running jobs first so an old countdown or poll cannot overwrite the new state.
     * Registration runs in a new coroutine, so the new jobs are assigned only after it returns.
     */
    fun restartActivation() {
        pollJob?.cancel(null)
        countdownJob?.cancel(null)
        stateFlow.value = PlayerWindow
        viewModelScope.launch {
            val deviceId = deviceManager.getOrCreateDeviceId()

            // Every failure kind ends in ErrorState. SSL failures get a fixed message and do not
            // use text from the result.
            when (val result = codeRepository.registerDevice(deviceId, platform = "android-tv")) {
                is RegistrationResult.Success -> {
                    val reg = result.data
                    stateFlow.value =
                        ShowCodeState(
                            userCode = reg.userCode,
                            activateUrl = reg.verificationUri,
                            remainingSeconds = reg.expiresInSeconds,
                        )
                    // Start polling
                    pollJob = viewModelScope.launch { pollLoop(reg.pollIntervalSeconds, this@TvActivationViewModel, reg.deviceCode) }
                    // Start countdown
                    countdownJob = viewModelScope.launch { countdownLoop(reg.expiresInSeconds, this@TvActivationViewModel) }
                }

                is RegistrationResult.HttpError -> {
                    stateFlow.value = ErrorState(result.message)
                }

                is RegistrationResult.NetworkError -> {
                    stateFlow.value = ErrorState(result.message)
                }

                is RegistrationResult.SslError -> {
                    stateFlow.value =
                        ErrorState("Ошибка SSL-сертификата.\nПроверьте системное время на приставке.")
                }
            }
        }
    }

    override fun onCleared() {
        pollJob?.cancel(null)
        countdownJob?.cancel(null)
    }

    public companion object
}
