/*
 * Error policy that never limits retries by error count and narrows which failures keep a retry
 * delay.
 */
package app.preload

import app.torrent2.DownloadException
import app.torrent2.FailureKind
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo

internal class LoadErrorPolicy(minimumLoadableRetryCount: Int) :DefaultLoadErrorHandlingPolicy(minimumLoadableRetryCount) {
    override fun getMinimumLoadableRetryCount(errorCount: Int): Int {
        // Ignores both errorCount and the constructor value, so the retry count is never capped.
        return Int.MAX_VALUE
    }

    override fun getRetryDelayMsFor(failure: LoadErrorInfo): Long {
        val delayMs = super.getRetryDelayMsFor(failure)
        if (delayMs == TIME_UNSET) return delayMs
        // Walks the exception and its cause chain; a DownloadException with a listed kind gets
        // TIME_UNSET.
        val trap = generateSequence<Throwable>(failure.exception) { it.cause }.firstOrNull { exception ->
            exception is DownloadException && exception.failure in nonRetryableReasons
        }
        if (trap != null) return TIME_UNSET
        // Otherwise, failure codes above 3 get TIME_UNSET, and every other failure keeps the
        // parent's delay.
        if (failure.errorCount > 3) return TIME_UNSET
        return delayMs
    }

    companion object {
        // Marker for "no retry delay".
        private const val TIME_UNSET = -9223372036854775807L

        val DEFAULT_INSTANCE = LoadErrorPolicy(4)

        val nonRetryableReasons = setOf(
            FailureKind.SwarmSilent,
            FailureKind.DiskDisconnected,
        )
    }
}
