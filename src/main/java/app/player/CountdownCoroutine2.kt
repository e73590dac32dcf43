/*
 * Suspend body for a coroutine that drives a visible countdown through a Compose int state and
 * then reports the end through onFinished.
 */
package app.player

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Обратный отсчёт: раз в секунду пишет оставшиеся секунды (15..1) в [secondsLeft],
 * затем вызывает [onFinished] с true. Оба режима ведут себя одинаково.
 */
class CountdownCoroutine2(
    val onFinished: (Boolean) -> Unit,
    val secondsLeft: MutableIntState,
    val mode: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Fifteen writes, each followed by a 1000ms delay, so onFinished runs about 15 s after
        // start. Cancelling the coroutine during a delay ends it before onFinished is called.
        for (remaining in 15 downTo 1) {
            secondsLeft.intValue = remaining
            delay(1000L)
        }
        onFinished(true)
    }
}
