package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

// Runs the engine's work for an entry while holding that entry's mutex.
internal fun sessionLaunchCoroutine(entry: TorrentEntry, engine: TorrentEngine): suspend CoroutineScope.() -> Unit = {
    entry.mutex.withLock { engine.processEntry(entry) }
}
