/*
 * Keeps the launcher's Watch Next row in step with continue watching. start (called from
 * TvMainActivity.onCreate) follows the unfinished titles watched in the last 30 days from the local
 * database, newest first, and after every change hands them to WatchNextRowSync, which rewrites
 * this app's rows in the TV provider. The DI component provides one instance.
 */
package watchnext

import app.content2.toMediaItem
import app.data.watch.WatchProgressDao_Impl
import app.watchnext.WatchNextRowSync
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WatchNextSync(
    private val progressDao: WatchProgressDao_Impl,
    private val rowSync: WatchNextRowSync,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    fun start(scope: CoroutineScope): Job = scope.launch {
        progressDao.observeRecent(sinceTimestamp = System.currentTimeMillis() - RECENT_MS)
            .collectLatest { entities ->
                withContext(dispatcher) { rowSync.sync(entities.map { it.toMediaItem() }) }
            }
    }

    companion object {
        // Same window as ContinueWatchingUseCase: 30 days.
        const val RECENT_MS = 30L * 24 * 60 * 60 * 1000
    }
}
