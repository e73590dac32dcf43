/*
 * Hosts the TV user interface and starts the app's background work. On creation it starts Watch
 * Next syncing in a new scope with a SupervisorJob that is not tied to the activity lifecycle. It
 * also schedules cache cleanup and watches for update installs, passing lambdas so the lazily
 * injected helpers are built only when those callbacks need them. Stopping the activity requests
 * an immediate sync, and the base context is rescaled first so layouts see a fixed 960x540dp
 * canvas.
 */
package org.tordelor.tv

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.tv.material3.Surface
import dagger.Lazy
import dagger.hilt.android.AndroidEntryPoint
import housekeeping.CacheCleanupScheduler
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import sync.SyncManager
import ui.AppFrame
import ui.MainScreen
import app.update.UpdateCleaner as UpdateCacheCleaner
import updater.UpdateInstallCoordinator
import updater.observeUpdateInstalls
import watchnext.WatchNextSync

@AndroidEntryPoint
class TvMainActivity : HiltTvMainActivityBase() {
    @Inject
    lateinit var syncManager: SyncManager
    @Inject
    lateinit var watchNextSync: WatchNextSync
    // Injected lazily: the instances are created only when first requested.
    @Inject
    lateinit var updateCacheCleaner: Lazy<UpdateCacheCleaner>
    @Inject
    lateinit var updateInstallCoordinator: Lazy<UpdateInstallCoordinator>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        watchNextSync.start(CoroutineScope(SupervisorJob()))
        CacheCleanupScheduler.schedule(this) { updateCacheCleaner.get() }
        observeUpdateInstalls(this, { updateInstallCoordinator.get() }, ::startActivity)
        setContent {
            Surface {
                AppFrame { MainScreen() }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        syncManager.syncNow()
    }

    // Scale the density so that a 960x540dp layout fills the actual screen.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        val dm = newBase.resources.displayMetrics
        // With zero pixels the dpi would be 0, the scale division would yield NaN, and roundToInt
        // would throw.
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) return
        // Taking the smaller ratio keeps the whole canvas visible. For example, 1920x1080 gives
        // 320 dpi, while 1280x800 gives min(1.333, 1.481)*160, which rounds to 213 dpi, a screen
        // of about 962x601dp.
        val targetDpi = (kotlin.math.min(
            dm.widthPixels / 960f,
            dm.heightPixels / 540f,
        ) * 160).roundToInt()
        val scale = targetDpi / 160f
        val config = Configuration()
        config.densityDpi = targetDpi
        config.screenWidthDp = (dm.widthPixels / scale).roundToInt()
        config.screenHeightDp = (dm.heightPixels / scale).roundToInt()
        config.smallestScreenWidthDp = minOf(config.screenWidthDp, config.screenHeightDp)
        applyOverrideConfiguration(config)
    }
}
