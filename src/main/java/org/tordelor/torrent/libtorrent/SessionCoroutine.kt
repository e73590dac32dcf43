/*
 * Each function wraps one TorrentSession operation in a suspend lambda with a CoroutineScope
 * receiver, so a caller can pass it to a coroutine launcher as a job body. Most bodies only
 * delegate to a single session method. The punch and home variants start a client task on the io
 * dispatcher and suspend on join until it finishes.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope

// Coroutine bodies the session runs on its background jobs.
internal fun TorrentSession.updateLoopTask(): suspend CoroutineScope.() -> Unit = {
    runUpdateLoop(session)
}

internal fun TorrentSession.cleanupLoopTask(): suspend CoroutineScope.() -> Unit = {
    runCleanupLoop()
}

/**
 * Because of join, a job running this lambda lasts exactly as long as the launched client task.
 */
internal fun TorrentSession.backgroundPunchTask(): suspend CoroutineScope.() -> Unit = {
    client.launchTask(handle, "background punch", dispatchers.io).join()
}

internal fun TorrentSession.reHomeScope(): suspend CoroutineScope.() -> Unit = {
    client.launchTask(handle, "home", dispatchers.io).join()
    if (diagnosticsEnabled) {
        // Runs only after join returns, so the log always follows a completed home task.
        logDiskWrittenAtHome()
    }
}

internal fun TorrentSession.selectIndexTask(index: Int): suspend CoroutineScope.() -> Unit = {
    selectedIndex.set(index)
}

internal fun TorrentSession.socketRefreshTask(): suspend CoroutineScope.() -> Unit = {
    socketState.refresh()
}

internal fun TorrentSession.spaceGuardTask(): suspend CoroutineScope.() -> Unit = {
    runSpaceGuard()
}

internal fun TorrentSession.startupSnapshotPollTask(): suspend CoroutineScope.() -> Unit = {
    pollStartupSnapshot()
}

internal fun TorrentSession.hashVerifyStatusTask(): suspend CoroutineScope.() -> Unit = {
    runHashVerifyStatusLoop()
}

internal fun TorrentSession.swarmTransitionTask(): suspend CoroutineScope.() -> Unit = {
    streamSwarmTransition()
}

internal fun TorrentSession.repicLoopTask(): suspend CoroutineScope.() -> Unit = {
    runRepicLoop()
}
