/*
 * Forwards each process start to the torrent cache, reading the manager from the application after
 * injection has completed.
 * Going to the background is forwarded too (a cleanup pass).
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
