/*
 * Models one time-limited transfer offer that moves once from Pending to Accepted, Rejected or
 * Cancelled under a shared lock. A registry claims it by setting activeKey, then tryAccept checks
 * the source, recipient, remaining time and validator. A timeout in awaitResult or a cancel
 * finishes it with a Partial result. Once it is accepted, complete delivers the real result, and
 * onReady fires once if the session was also cancelled.
 */
package app.download

import app.storage2.TorrentPlacement
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

class TransferSession internal constructor(
    val key: DownloadSourceKey,
    durationMillis: Long,
    private val onReady: () -> Any,
    internal val scheduler: TorrentPlacement,
    private val validator: (DownloadRecipient) -> Boolean,
) {
    /**
     * Public so a registry can set activeKey under the same monitor that guards state changes.
     */
    val lock = Any()
    private val clock: () -> Long = { System.currentTimeMillis() }

    val sessionId = UUID.randomUUID().toString()

    private val startTime = clock()
    private val durationMillis = durationMillis.coerceAtLeast(0L)
    private val mutableState = MutableStateFlow<TransferState>(TransferState.Pending)

    val state: StateFlow<TransferState> = mutableState.asStateFlow()

    val completion = CompletableDeferred<TransferResult>()

    var activeKey: DownloadRecipient? = null
    var cancelled = false
    private var notified = false

    fun tryAccept(source: DownloadSourceKey, recipient: DownloadRecipient): Boolean {
        var refused = false
        val accepted = synchronized(lock) {
            if (mutableState.value != TransferState.Pending || source != key || recipient != activeKey)
                return@synchronized false

            // A validator that throws counts as a refusal, and expiry or refusal rejects the
            // session, so a later attempt cannot accept it.
            if (remainingMillis() == 0L || !runCatching { validator(recipient) }.getOrDefault(false)) {
                refused = tryFinish(TransferState.Rejected)
                return@synchronized false
            }

            mutableState.value = TransferState.Accepted
            true
        }

        if (refused) completion.complete(TransferResult.Partial)
        return accepted
    }

    suspend fun awaitResult(): TransferState {
        // Waits at most the remaining time, and with zero left withTimeoutOrNull returns null at
        // once.
        val accepted = withTimeoutOrNull(remainingMillis()) {
            state.first { it == TransferState.Accepted }
        }

        if (accepted == null) {
            reject()
        }

        // Never Pending here, since reject turns Pending into Rejected, and an acceptance that
        // raced the timeout comes back as Accepted.
        val finalState = state.value

        return finalState
    }

    fun complete(result: TransferResult) {
        val accepted = synchronized(lock) {
            // Only an accepted session takes a real result, because every other finished state
            // is given Partial when it finishes.
            mutableState.value == TransferState.Accepted
        }
        if (accepted) completion.complete(result)

        notifyIfReady()
    }

    private fun tryFinish(next: TransferState): Boolean {
        // Finishes only from Pending, so the first terminal transition wins and later calls return
        // false.
        if (mutableState.value != TransferState.Pending) return false
        mutableState.value = next
        return true
    }

    fun reject() {
        val finished = synchronized(lock) {
            tryFinish(TransferState.Rejected)
        }
        if (finished) completion.complete(TransferResult.Partial)
    }

    // Runs onReady once, after an accepted session was cancelled and its result has arrived.
    private fun notifyIfReady() {
        synchronized(lock) {
            if (
                !cancelled ||
                !completion.isCompleted ||
                notified ||
                mutableState.value != TransferState.Accepted
            ) return

            notified = true
        }

        onReady()
    }

    fun cancel() {
        val finished = synchronized(lock) {
            cancelled = true
            tryFinish(TransferState.Cancelled)
        }
        if (finished) completion.complete(TransferResult.Partial)

        notifyIfReady()
    }

    /**
     * Elapsed time is floored at zero so a backwards clock step cannot lengthen the window; with
     * 5000 ms allowed and 7000 elapsed the result is 0.
     */
    fun remainingMillis(): Long =
        (durationMillis - (clock() - startTime).coerceAtLeast(0L)).coerceAtLeast(0L)
}
