/*
 * Forwards each process start, and each time the process goes to the background, to the torrent
 * cache, reading the manager from the application after injection has completed.
 */
package org.tordelor.tv

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class CacheCleanupObserver(private val application: TordelorTvApplication) :
    DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        application.torrentCacheManager.onProcessStarted()
    }

    override fun onStop(owner: LifecycleOwner) {
        application.torrentCacheManager.onProcessStopped()
    }
}
