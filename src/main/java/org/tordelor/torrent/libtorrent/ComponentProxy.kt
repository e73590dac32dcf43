/*
 * The session as its status pump and its file-priority step see it (StatusPollCoroutine,
 * FilePriorityCoroutine): the session core, the stream options, and the requests the stream's
 * reads have in flight. The first entry of [RequestCursor.requests] is the read being served; its
 * remaining bytes and the core's write queue tell when everything has drained, and a status pass
 * reports where that read has got to as the session's read position.
 */
package org.tordelor.torrent.libtorrent

class ComponentProxy(
    val core: TorrentSession,
    val options: ProxyOptions,
    val requests: RequestCursor = RequestCursor(),
) {
    /** One status pass: the read being served reports its position to the core. */
    fun pumpStatus() {
        val active = synchronized(requests) { requests.current?.value as ActiveRequest? } ?: return
        core.updateStatus(active.offset + active.receivedBytes, core.infoHash)
    }
}

/** prefetchEnabled: files of a sequential in-memory stream may be fetched ahead at low priority. */
data class ProxyOptions(val prefetchEnabled: Boolean)

/** One read in flight: [length] bytes from [offset], of which [receivedBytes] have arrived. */
class ActiveRequest(val offset: Long, val length: Long) {
    @Volatile var receivedBytes: Long = 0L
}

/** The reads in flight by id, oldest first; guarded by the cursor itself. */
class RequestCursor {
    val requests: LinkedHashMap<Long, ActiveRequest> = LinkedHashMap()

    /** The read being served (the oldest), or null when none is in flight. */
    val current: Map.Entry<Long, ActiveRequest>? get() = requests.entries.firstOrNull()

    fun remainingBytes(request: ActiveRequest): Long = (request.length - request.receivedBytes).coerceAtLeast(0L)
}
