/*
 * Opens a torrent stream. The info bytes come from the source when it is a SignedPeerRequest, and
 * otherwise from the session's metadata cache, looked up by hash. They are then passed to
 * openStream together with a new flag function and a new channel buffering 5 values.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.ResourceCloser
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import app.torrent2.TorrentStreamRequest
import kotlinx.coroutines.channels.Channel

internal suspend fun resumeFetchCoroutine(
    session: TorrentSession,
    request: TorrentHandle,
    response: TorrentInfo,
    spec: TorrentStreamRequest,
    hash: String,
    options: ResourceCloser,
    callback: CheckJob,
    source: TorrentHandleSource,
): Any? {
    val receipt = source as? SignedPeerRequest
    val infoBytes = if (receipt != null) receipt.payload else session.metadataCache[hash]

    return session.openStream(
        request,
        response,
        spec,
        hash,
        options,
        callback,
        infoBytes,
        FlagSuspendFunction(1, 0, null),
        Channel<Any?>(5),
    )
}
