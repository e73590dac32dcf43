/*
 * Accumulates watched time from elapsed-clock samples and holds the flags a polling loop uses to
 * fire onView once.
 */
package app.player

class ProgressTracker(
    val onView: () -> Unit
) {
    var watchedTime: Long = 0L
    var isActive: Boolean = false
    var lastPosition: Long? = null
    var thresholdReached: Boolean = false
    var isBuffering: Boolean = false

    fun updatePosition(now: Long) {
        // Nothing accumulates while lastPosition is null; a clock moving backwards adds zero.
        lastPosition?.let { last ->
            val delta = (now - last).coerceAtLeast(0)
            watchedTime += delta
            lastPosition = now
        }
    }
}
