/*
 * The engine's start of a stream (startStreamTask): the request's handle source is resolved (the
 * options' cached one, else one made from the request's source), the session is opened on it for
 * the request's purpose (runPreparation), inside the stream's scope so cancelling the scope stops
 * the open, and the opened session is handed to the callback and returned.
 * Beside it: the path and storage policy a registration falls back to.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.TorrentStreamRequest
import kotlinx.coroutines.async
import store.StreamCallback
import streams.StreamScope

internal suspend fun TorrentEngine.startStream(
    request: TorrentStreamRequest,
    scope: StreamScope,
    options: StreamOptions,
    callback: StreamCallback,
): TorrentSession {
    val session = scope.async {
        val handle = resolveHandle(options.cached, request)
        runPreparation(handle, request)
    }.await()
    callback.onStream(session)
    return session
}

/**
 * Where a source's torrent lies when a registration names no sub path: a session's handle save
 * path, else the save path of the add parameters a magnet or .torrent source is added with; an
 * unresolved source has only its cache record's info hash, under which the torrent's files are
 * named.
 */
internal val TorrentSource.defaultPath: String
    get() = when (this) {
        is TorrentSession -> handle.savePath()
        is TorrentFileSource -> params.savePath.orEmpty()
        is MagnetSource -> org.libtorrent4j.AddTorrentParams.parseMagnetUri(magnetUri).savePath.orEmpty()
        else -> spec.info.name
    }

/** The storage policy a source's files are kept under; only an open session carries one. */
internal val TorrentSource.storagePolicy: storage.StoragePolicy?
    get() = (this as? TorrentSession)?.storagePolicy
