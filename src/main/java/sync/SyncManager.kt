/*
 * Sends the watch progress still waiting for the server when the app leaves the screen:
 * TvMainActivity.onStop calls syncNow, which cannot wait, so the flush runs in this class's own
 * scope. ProgressSyncer.flushPending does the work (it batches every pending position, at most ten
 * per request, and keeps them pending if a request fails). The DI component provides one instance.
 */
package sync

import app.progress.ProgressSyncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SyncManager(
    private val progressSyncer: ProgressSyncer,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    fun syncNow(): Job = scope.launch { progressSyncer.flushPending() }
}
