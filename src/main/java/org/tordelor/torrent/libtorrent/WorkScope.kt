/*
 * The use count of one work context (SessionContext.scope): how many times a torrent was opened or
 * downloaded under it, the last of those outcomes, and an optional observer told of each use.
 * OpenTorrentCoroutine counts its outcome here under the scope's monitor and refuses a closed
 * scope (ClosedScopeException); the observer is called afterwards under its own lock.
 */
package org.tordelor.torrent.libtorrent

class WorkScope {
    var closed: Boolean = false
    var useCount: Long = 0L
    var lastUse: String? = null
    var observer: UseObserver? = null

    /** Closes the scope; later opens under it fail. */
    fun close() {
        synchronized(this) { closed = true }
    }
}

/** Told of every use counted on a [WorkScope] ("open" or "download"), one call at a time. */
class UseObserver(private val onUseAction: (String) -> Unit) {
    val lock = Any()

    fun onUse(outcome: String) = onUseAction(outcome)
}
