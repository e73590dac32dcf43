/*
 * Builds suspend lambdas that each wrap one engine call and return its result, so the work runs
 * only when the lambda is later invoked. The add task first suspends in awaitHolder until the
 * session holder exists, while the stream and register tasks call the engine directly.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import session.TorrentAddRequest as AddTorrentRequest
import app.torrent2.TorrentStreamRequest as StreamRequest
import store.StreamCallback
import streams.StreamScope

// Adds a torrent once the session holder is available.
fun addTorrentTask(request: AddTorrentRequest, engine: TorrentEngine, source: TorrentSource): suspend () -> Any? = {
    val holder = engine.session.awaitHolder()
    engine.addTorrent(source, holder, request)
}

/**
 * All arguments go straight to engine.startStream, without waiting for the session holder.
 */
internal fun startStreamTask(
    engine: TorrentEngine,
    request: StreamRequest,
    scope: StreamScope,
    options: StreamOptions,
    callback: StreamCallback,
): suspend () -> Any? = {
    engine.startStream(request, scope, options, callback)
}

// Registers a torrent under rootDir/subPath, or under the source's default path when no sub path is given.
fun registerTorrentTask(
    engine: TorrentEngine,
    name: String,
    subPath: String?,
    source: TorrentSource,
    rootDir: File,
): suspend () -> Any? = {
    val path = subPath?.let { File(rootDir, it).absolutePath } ?: source.defaultPath
    engine.store.register(name, path, false, source.storagePolicy)
}
