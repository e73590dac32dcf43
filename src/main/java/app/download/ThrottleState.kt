/*
 * When one background download started and when it last received payload (both on the
 * SystemClock.elapsedRealtime clock). DownloadStatusEmitter moves lastActiveAt on each sample with
 * a rate above zero and reports the download stalled once neither time is within ten seconds.
 */
package app.download

class ThrottleState(val startedAt: Long) {
    @Volatile
    var lastActiveAt: Long? = null
}
