package app.player

/**
 * Holds a suppression flag that runGuarded raises while a command runs and restores afterward,
 * even when the command throws, plus a pending request kept only while its position still matches.
 */
class PlaybackGuard {
    var suppressed = false
    var pending: PendingRequest? = null

    fun runGuarded(command: () -> Unit) {
        // Restoring the previous value rather than false keeps nested calls suppressed until the
        // outermost one ends.
        val prev = suppressed
        suppressed = true
        try {
            command()
        } finally {
            suppressed = prev
        }
    }

    fun updatePending(position: Long, duration: Long) {
        val p = pending
        // A matching position refreshes the duration; any other position, or no pending request,
        // leaves pending null.
        pending = if (p != null && p.position == position) {
            PendingRequest(p.position, duration)
        } else {
            null
        }
    }
}
