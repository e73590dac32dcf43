/*
 * A download's failure reaching the installer's state through ManifestStatusCollector: the task is
 * ended, the session released and the error dialog shows the kind UpdateInstaller.brakeFor gives,
 * with a retry of the same manifest unless the device is out of storage. Then the rule it rests
 * on: a failure from a task that was replaced changes nothing.
 */
package app.install

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import app.manifest.AndroidReleaseManifest
import app.manifest.HostPolicy
import app.manifest.ManifestVerifier
import app.manifest.Platform2
import app.manifest.UpdateConfig
import app.settings.PendingInstallRepository
import app.update.ApkSignatureReader
import app.update.DownloadClient
import app.update.ExceptionFailure
import app.update.FailedInstall
import app.update.HashMismatch
import app.update.SessionWriter
import app.update.UpdateChecker
import app.update.UpdateDownloader
import app.update.UpdateSessionManager
import app.update.VerifiedDownloader
import java.io.File
import java.time.Clock
import java.time.Instant
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import updater.UpdateInstallCoordinator

/**
 * Builds one UpdateInstaller with an empty-key ManifestVerifier and auto-check off, and shares its
 * UpdateSessionManager with the assertions. It then feeds FailedInstall values straight into a
 * ManifestStatusCollector. Before each emit, the test sets installer.currentTask. The collector
 * acts only when the task it was built with is the current one, so setup order decides whether a
 * failure counts. Results are read back from the installer's state dialog, its currentTask and the
 * session manager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManifestStatusCollectorTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val sessions = UpdateSessionManager(context)
    /**
     * The manifest is only carried by the tasks and the collector, and it comes back inside
     * InstallManifest as the retry target.
     */
    private val manifest = AndroidReleaseManifest(
        1, Platform2.ANDROID_TV, "org.tordelor.tv", "2.0", 2, 21, Instant.EPOCH, Instant.EPOCH.plusSeconds(86_400),
        "https://cdn.updates.example/tv.apk", "0".repeat(64), 1000L, arrayListOf(), null, emptyList(),
    )
    private val installer = run {
        val settings = PendingInstallRepository(
            PreferenceDataStoreFactory.create { File(context.filesDir, "datastore/user_preferences.preferences_pb") },
        )
        val downloader = UpdateDownloader(OkHttpClient(), HostPolicy(), Dispatchers.IO)
        UpdateInstaller(
            TvUpdateConfig(expectedPackageName = "org.tordelor.tv", sdkInt = 35, autoCheckEnabled = false),
            UpdateChecker(DownloadClient(downloader), UpdateConfig(HostPolicy()), settings),
            ManifestVerifier(emptyList(), Clock.systemUTC()), UpdateConfig(HostPolicy()), settings,
            VerifiedDownloader(File(context.cacheDir, "updates"), downloader, Dispatchers.IO), ApkSignatureReader(context),
            SessionWriter(context, sessions, Dispatchers.IO), sessions, UpdateInstallCoordinator(sessions),
            CoroutineScope(SupervisorJob() + Dispatchers.IO), Dispatchers.IO, Dispatchers.Main,
        )
    }

    /**
     * Each call builds a new collector tied to the given task, with a LongRef starting at
     * Long.MIN_VALUE and an empty ObjectRef.
     */
    private fun collectorFor(task: ManifestHolder) =
        ManifestStatusCollector(installer, Ref.LongRef().apply { element = Long.MIN_VALUE }, Ref.ObjectRef(), task, manifest)

    @Test
    fun aFailedDownloadEndsTheTaskAndShowsItsError() {
        val task = ManifestHolder(manifest)
        // A session is started, and the task made current, so that the failure below has a live
        // session to release and is treated as the current task's.
        sessions.tryStart()
        installer.currentTask = task
        // HashMismatch maps to CORRUPTED_FILE, with a retry of the same manifest.
        runBlocking { collectorFor(task).emit(FailedInstall(HashMismatch)) }
        assertEquals(ErrorStatus(BrakeAction.CORRUPTED_FILE, InstallManifest(manifest)), installer.stateScope.value.dialog)
        // The failure clears the current task, and the next line checks that the session was
        // released.
        assertEquals(null, installer.currentTask)
        assertEquals(false, sessions.isActive())

        // Out of storage: the same error path, but no retry is offered.
        installer.currentTask = task
        // The first failure cleared currentTask, so the line above sets it again. Without that,
        // this emit would be ignored like a replaced task's. The session is not restarted here.
        runBlocking { collectorFor(task).emit(FailedInstall(ExceptionFailure("No space left on device"))) }
        // The "No space left on device" message gives INSUFFICIENT_STORAGE with a null retry.
        assertEquals(ErrorStatus(BrakeAction.INSUFFICIENT_STORAGE, null), installer.stateScope.value.dialog)
    }

    @Test
    fun aReplacedTasksFailureChangesNothing() {
        installer.currentTask = ManifestHolder(manifest)
        // These are two separate ManifestHolder objects over the same manifest. Because the state
        // stays unchanged, a matching manifest alone is not enough for the collector's task to
        // count as current.
        runBlocking { collectorFor(ManifestHolder(manifest)).emit(FailedInstall(HashMismatch)) }
        assertEquals(UpdateIdle, installer.stateScope.value.dialog)
    }
}
