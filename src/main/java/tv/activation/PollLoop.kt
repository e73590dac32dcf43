/*
 * Polls for a device token until the device is activated, the code expires or a call throws. Each
 * outcome sets its state and cancels the countdown. The first poll waits one interval. Pending
 * keeps the current delay, while SlowDown or TemporaryFailure doubles it.
 */
package tv.activation

import android.util.Log

import app.anime.Activated
import app.anime.CodeExpired
import app.anime.Pending
import app.anime.SlowDown
import app.anime.TemporaryFailure

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun pollLoop(
    interval: Int,
    viewModel: TvActivationViewModel,
    deviceCode: String,
) {
    val stateFlow: MutableStateFlow<CeilingLift> = viewModel.stateFlow
    var backoffMs = (interval * 1000L)
    try {
        delay(backoffMs)
        while (true) {
            val result = viewModel.pollRepository.pollForDeviceToken(deviceCode)
            when (result) {
                Activated -> {
                    stateFlow.value = DownloadStatus
                    viewModel.countdownJob?.cancel(null)
                    return
                }

                Pending -> {
                    /* keep polling */
                }

                SlowDown, TemporaryFailure -> {
                    // With interval 5 the delays go 5000, 10000, 20000 ms, then stay at 30000; a
                    // later Pending never lowers them again.
                    backoffMs = (backoffMs * 2).coerceAtMost(30_000L)
                }

                CodeExpired -> {
                    stateFlow.value = StatusReason
                    viewModel.countdownJob?.cancel(null)
                    return
                }
            }
            delay(backoffMs)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation from the countdown or restartActivation ends the coroutine
        // and does not show an error.
        throw e
    } catch (e: Exception) {
        Log.w("TvActivationVM", "Polling failed", e)
        viewModel.countdownJob?.cancel(null)
        stateFlow.value = ErrorState(e.message ?: "Ошибка при проверке активации")
    }
}
