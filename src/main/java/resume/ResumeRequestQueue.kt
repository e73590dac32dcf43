/*
 * All queued resume saves of the session, one HandleResumeQueue per handle. requestSaveResume
 * adds to a handle's queue and calls dispatch; the save_resume_data alerts complete the request in
 * flight (complete), which starts the next; a removed torrent fails all of its requests (cancel).
 * The alert side reads the receipt and the required pieces of the request in flight. Its own
 * monitor guards the list and every queue in it.
 */
package resume

import app.storage2.ReaderContext
import org.libtorrent4j.TorrentHandle

class ResumeRequestQueue {
    val queues = ArrayList<HandleResumeQueue>()

    /** Starts the head request of [entry] unless one of its requests is already in flight. */
    @Synchronized
    fun dispatch(entry: HandleResumeQueue) {
        if (entry.inFlight != null) return
        val next = entry.requests.removeFirstOrNull() ?: return
        entry.inFlight = next
        // A native call that throws fails this request and moves on to the next one.
        val started = runCatching { next.action() }.isSuccess
        if (!started) {
            entry.inFlight = null
            next.result.complete(false)
            dispatch(entry)
        }
    }

    @Synchronized
    fun pendingReceipt(handle: TorrentHandle): ReaderContext? =
        queues.firstOrNull { it.handle == handle }?.inFlight?.receipt

    @Synchronized
    fun requiredPieces(handle: TorrentHandle): IntRange? =
        queues.firstOrNull { it.handle == handle }?.inFlight?.pieces

    /**
     * Completes the request in flight for [handle] with [saved] and starts the next; returns the
     * reason it was asked for, or null when none was in flight.
     */
    @Synchronized
    fun complete(handle: TorrentHandle, saved: Boolean): String? {
        val entry = queues.firstOrNull { it.handle == handle } ?: return null
        val done = entry.inFlight ?: return null
        entry.inFlight = null
        done.result.complete(saved)
        if (entry.requests.isEmpty()) queues.remove(entry) else dispatch(entry)
        return done.reason
    }

    /** Fails every request of [handle], the one in flight included, and forgets its queue. */
    @Synchronized
    fun cancel(handle: TorrentHandle) {
        val entry = queues.firstOrNull { it.handle == handle } ?: return
        queues.remove(entry)
        entry.inFlight?.result?.complete(false)
        entry.inFlight = null
        while (true) {
            val request = entry.requests.removeFirstOrNull() ?: break
            request.result.complete(false)
        }
    }
}
