/*
 * Clears leftover update files (downloaded or partial APKs in cacheDir/updates) once per process,
 * in the background after the main activity starts. TvMainActivity passes the cleaner lazily, so it
 * is built only when the cleanup runs.
 */
package housekeeping

import android.content.Context
import app.update.UpdateCleaner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object CacheCleanupScheduler {
    private val scheduled = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun schedule(context: Context, cleaner: () -> UpdateCleaner) {
        if (!scheduled.compareAndSet(false, true)) return
        val updatesDir = File(context.applicationContext.cacheDir, "updates")
        scope.launch {
            cleaner().deleteStaleFiles(updatesDir) { !isActive }
        }
    }
}
