/*
 * A job a stream session launches on its own scope against its torrent handle (TorrentActionSwitch
 * case 16, the session's lazily started exporter): it asks the engine to save the handle's resume
 * data and waits for the save. The kind is the merged block's case number at its call site (2) and
 * the completion the suspend-lambda form carries.
 */
package org.tordelor.torrent.libtorrent

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class TorrentHandleBridge(
    val kind: Int,
    val completion: Continuation<*>?,
    val torrent: TorrentSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        torrent.persist()
    }
}
