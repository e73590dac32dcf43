/*
 * Runs one of several timed suspend jobs, chosen by caseIndex. Each branch casts primary and
 * secondary to the types it expects. remainingMs serves as a deadline or as a budget in
 * milliseconds. The countdowns advance in 250 ms ticks and skip any tick during which a pause
 * condition holds.
 */
package app.tvdetails

import android.os.SystemClock
import app.tv.details.g0_2
import app.tv.details.h0_2
import format.PieceBitmaps
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.tordelor.torrent.libtorrent.TorrentSessionCoroutine
import app.preparation.LazyBoolean
import app.preparation.TorrentSourceSelector
import app.torrent2.ExpiringValue
import app.torrent2.TorrentCancellationException
import app.data.watch.WatchProgressDao

/**
 * Таймерные корутины экрана деталей: один класс на несколько форм,
 * ветка выбирается по [caseIndex].
 */
internal class StallWatchCoroutine(
    private val caseIndex: Int,
    var remainingMs: Long,
    private val primary: Any,
    val secondary: Any,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (caseIndex) {
            Expiring -> {
                val state = secondary as TvDetailsViewModel
                val prompt = primary as WatchProgressDao
                // Пока экран на паузе, отсчёт не идёт.
                var left = if (prompt.updateAdapter == WatchIntensity.Lighter) 15_000L else 30_000L
                // At 250 ms per tick, 15_000 ms takes 60 counted ticks. Paused ticks don't count,
                // so the wall-clock time can run longer.
                while (left > 0) {
                    delay(250L)
                    // Stops early once a newer prompt has replaced this one, so this timer never
                    // answers a prompt that is no longer current.
                    if (state.cachePrompt !== prompt) {
                        return Unit
                    }
                    if (!state.pausedFlow.value) {
                        left -= 250
                    }
                }
                // Checked again after the loop. The job reference is cleared before the prompt is
                // answered with its own updateAdapter and true.
                if (state.cachePrompt === prompt) {
                    state.cachePromptJob = null
                    state.onCacheLimitAnswer(prompt, prompt.updateAdapter, true, null)
                }
                Unit
            }

            MinutesUntil -> {
                val now = SystemClock.elapsedRealtime()
                // remainingMs is treated as an elapsedRealtime deadline, and a deadline already
                // passed clamps to zero. For example, a deadline of 10_000 at now 12_000 waits 0
                // ms.
                val rem = if (remainingMs - now < 0L) 0L else remainingMs - now
                delay(rem)
                (secondary as TvDetailsViewModel).ended2(primary as StreamSession)
                Unit
            }

            WaitScreenState -> {
                val owner = primary as ExpiringValue
                var total = owner.ttlNanos
                // Counts ttlNanos down by 250 per tick only while loader() returns false, and
                // advances lastUpdated by the same 250.
                while (total > 0) {
                    delay(250L)
                    if (!owner.loader()) {
                        total -= 250
                        owner.lastUpdated += 250L
                    }
                }
                (secondary as h0_2).t(TorrentCancellationException("бюджет исчерпан"))
                Unit
            }

            BudgetMs -> {
                val tv = primary as TorrentSourceSelector
                // Hands the callback and the remainingMs budget to awaitSessionReady.
                tv.awaitSessionReady(secondary as () -> Unit, remainingMs)
                Unit
            }

            else -> {
                // Serves NoSourceModal and any other index. It returns true when the session
                // coroutine produces a non-null result.
                val prompt = primary as PieceBitmaps
                val constraintLayout = LazyBoolean(prompt, 0)
                val expiring = ExpiringValue(remainingMs, constraintLayout)
                val delegate = SuspendCall(3, null, secondary as g0_2)
                coroutineScope(TorrentSessionCoroutine(delegate, expiring, null)) != null
            }
        }
    }


    /**
     * Branch selectors for caseIndex. Only 0 through 3 have branches of their own.
     */
    companion object {
        const val Expiring = 0
        const val MinutesUntil = 1
        const val WaitScreenState = 2
        const val BudgetMs = 3
        const val NoSourceModal = 4
    }

}
