package org.tordelor.torrent.libtorrent

/** Suspends on the handle's [NativeHandle.completion]. */
internal suspend fun NativeHandle.awaitCoroutine() = completion.await()
