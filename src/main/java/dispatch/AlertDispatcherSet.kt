/*
 * A hand-off point for listener callbacks that may arrive before their listener exists: under
 * lock, a caller either finds the target attached and calls it, or adds the callback to pending
 * for whoever attaches the target to replay. TorrentStateStore queues its StatusCallbacks here.
 */
package dispatch

class AlertDispatcherSet(initialCapacity: Int) {
    /** Guards target and pending together. */
    val lock = Any()

    /** The listener callbacks go to once attached; null until then. */
    @Volatile
    var target: Any? = null

    /** Callbacks queued while no target was attached, in arrival order. */
    val pending: Any = ArrayList<Any?>(initialCapacity)
}
