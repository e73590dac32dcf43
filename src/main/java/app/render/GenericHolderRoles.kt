/*
 * The project's own roles of the R8-merged GenericHolder: kind picks the role, primary and
 * secondary hold its two collaborators. Kind 13 is a queued RequestThrottle job (the Work and the
 * deferred its submitter waits on); kind 11 is the preparation loan TorrentCache holds (the permit
 * and the reader that owns it); kind 9 is the per-torrent peer ban list PeerEvictor fills
 * (putInfoHash/removeInfoHash, the listener gets the union of all banned addresses). These members
 * were moved here unchanged from GenericHolder.kt, which keeps the roles merged in from library and
 * Hilt code; the ban list's listener type is written as the Kotlin function type it is.
 */
package app.render

import org.tordelor.torrent.libtorrent.Permit
import org.tordelor.torrent.libtorrent.ReadOwner
import org.tordelor.torrent.libtorrent.Work

@Suppress("UNCHECKED_CAST")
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

    /**
     * putInfoHash and removeInfoHash fill the map and pass the listener the union of all its sets.
     */
    constructor(listener: (Set<Any?>) -> Unit) {
        kind = 9
        primary = listener
        secondary = HashMap<Any?, Any?>()
    }

    /**
     * Replaces the whole set for the info hash, then tells the listener about the union of all
     * sets; synchronization keeps the map and the reported union consistent, and values found
     * under several hashes appear once.
     */
    @Synchronized
    fun putInfoHash(infoHash: String, set: HashSet<Any?>) {
        val files = secondary as HashMap<String, HashSet<Any?>>
        files[infoHash] = set
        (primary as (Set<Any?>) -> Unit).invoke(files.values.flatten().toSet())
    }

    /**
     * Listeners are told only when a set was actually removed; an unknown info hash changes
     * nothing.
     */
    @Synchronized
    fun removeInfoHash(infoHash: String) {
        val files = secondary as HashMap<String, HashSet<Any?>>
        if (files.remove(infoHash) == null) {
            return
        }
        (primary as (Set<Any?>) -> Unit).invoke(files.values.flatten().toSet())
    }
}
