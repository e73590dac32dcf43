/*
 * The engine's launch of an entry's session (sessionLaunchCoroutine, which runs it under the
 * entry's mutex so one launch of an entry runs at a time).
 */
package org.tordelor.torrent.libtorrent

/**
 * The engine's launch of an entry's session (sessionLaunchCoroutine, under the entry's mutex): an
 * entry whose torrent state is open and not closing waits until that state is ready, then the
 * update loop is refreshed so it picks the torrent up. An entry with no state has nothing to launch.
 */
internal suspend fun TorrentEngine.processEntry(entry: TorrentEntry) {
    val state = entry.session ?: return
    if (state.closing) return
    state.readySignal.await()
    refreshUpdateJob()
}
