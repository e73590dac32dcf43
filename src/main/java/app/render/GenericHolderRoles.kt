/*
 * The project's own roles of the R8-merged GenericHolder: kind picks the role, primary and
 * secondary hold its two collaborators. Kind 13 is a queued RequestThrottle job (the Work and the
 * deferred its submitter waits on); kind 11 is the preparation loan TorrentCache holds (the permit
 * and the reader that owns it). These members were moved here unchanged from GenericHolder.kt,
 * which keeps the roles merged in from library and Hilt code.
 */
package app.render

import org.tordelor.torrent.libtorrent.Permit
import org.tordelor.torrent.libtorrent.ReadOwner
import org.tordelor.torrent.libtorrent.Work

class GenericHolder {
    /**
     * Set once by a constructor; only clear() branches on it at run time, so the other methods
     * rely on the caller picking the right role.
     */
    @JvmField
    var kind: Int = 0

    /**
     * First collaborator of the current role, such as the codec, the activation map, the span
     * IntArray or the lock object for pending flushes.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second collaborator of the current role, such as the loudness controller, the cache, the
     * version counter or the pending-flush list.
     */
    @JvmField
    var secondary: Any? = null

    constructor(work: Work, continuation: kotlinx.coroutines.CompletableDeferred<*>?) {
        kind = 13
        primary = work
        secondary = continuation
    }

    constructor(permit: Permit, owner: ReadOwner?) {
        kind = 11
        primary = permit
        secondary = owner
    }
}
