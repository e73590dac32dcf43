/*
 * Opens a torrent stream. The info bytes come from the source when it is a MetadataReceipt, and
 * otherwise from the session's metadata cache, looked up by hash. They are then passed to
 * openStream together with a new flag function and a new bounded buffer of size 5.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.ResourceCloser
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import app.torrent2.TorrentStreamRequest

suspend fun resumeFetchCoroutine(
    session: TorrentSession,
    request: TorrentHandle,
    response: TorrentInfo,
    spec: TorrentStreamRequest,
    hash: String,
    options: ResourceCloser,
    callback: CheckJob,
    source: TorrentHandleSource,
): Any? {
    val receipt = source as? MetadataReceipt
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
        BoundedBuffer(5),
    )
}
