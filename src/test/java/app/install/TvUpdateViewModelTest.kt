/*
 * The About screen's update job through TvUpdateViewModel and its UpdateInstaller, against the
 * https update-server stand-in on loopback: the installer's first check finds the stand-in's newer
 * build, installUpdate downloads it, checks its size and SHA-256, and hands it to the package
 * installer (Robolectric's), whose session is committed; the same from the About page, whose
 * button starts it; the About page offers the update found at start on its own, and "Later" closes
 * that offer and records its version as dismissed; the about route's update command
 * (UpdateCheckTask) raises the prompt for the update found, or, after a failed check, checks again
 * at once (the About page's button runs it). Then the rule
 * it rests on: without the "install unknown apps" permission nothing is downloaded and the dialog
 * asks for it; its button opens that setting, and back on the page with the permission the install
 * goes on.
 */
package app.install

import android.app.Application
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.about.AboutUpdateScreen
import app.manifest.HostPolicy
import app.manifest.ManifestVerifier
import app.manifest.UpdateConfig
import app.settings.PendingInstallRepository
import app.update.ApkSignatureReader
import app.update.DownloadClient
import app.update.Installing
import app.update.SessionWriter
import app.update.UpdateChecker
import app.update.UpdateDownloader
import app.update.UpdateSessionManager
import app.update.VerifiedDownloader
import java.io.File
import java.net.InetAddress
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import updater.UpdateInstallCoordinator
import updateserver.UpdateServerStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TvUpdateViewModelTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val apk = ByteArray(300_000) { (it * 7).toByte() }
    private val server = UpdateServerStub(apk, host = "cdn.updates.example").start()
    private val client = OkHttpClient.Builder()
        .dns(object : Dns { override fun lookup(hostname: String) = if (hostname == server.host) listOf(InetAddress.getLoopbackAddress()) else Dns.SYSTEM.lookup(hostname) })
        .sslSocketFactory(server.sslContext!!.socketFactory, server.trustManager!!)
        .build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val sessions = UpdateSessionManager(context)
    private val updatesDir = File(context.cacheDir, "updates")

    // As the app's graph builds it, with the stand-in's manifest URL and public key as settings.
    private val viewModel = run {
        val settings = PendingInstallRepository(
            PreferenceDataStoreFactory.create { File(context.filesDir, "datastore/user_preferences.preferences_pb") },
        )
        val downloader = UpdateDownloader(client, HostPolicy(), Dispatchers.IO)
        val config = TvUpdateConfig(
            primaryManifestUrl = server.manifestUrl, embeddedBackupManifestUrls = emptyList(),
            expectedPackageName = "org.tordelor.tv", sdkInt = 35, autoCheckEnabled = true,
        )
        TvUpdateViewModel(
            UpdateInstaller(
                config, UpdateChecker(DownloadClient(downloader), UpdateConfig(HostPolicy()), settings),
                ManifestVerifier(listOf(server.publicKey), Clock.systemUTC()), UpdateConfig(HostPolicy()), settings,
                VerifiedDownloader(updatesDir, downloader, Dispatchers.IO), ApkSignatureReader(context),
                SessionWriter(context, sessions, Dispatchers.IO), sessions, UpdateInstallCoordinator(sessions),
                scope, Dispatchers.IO, Dispatchers.Main,
            ),
        )
    }

    @After
    fun stop() {
        scope.cancel()
        server.stop()
    }

    private fun <T> awaitState(pick: (TvUpdateUiState) -> T?): T = runBlocking {
        withTimeout(30_000) { pick(viewModel.controller.stateScope.first { pick(it) != null })!! }
    }

    @Test
    fun findsTheUpdateDownloadsVerifiesAndHandsItToTheInstaller() {
        val found = awaitState { it.aboutStatus as? Available }
        assertEquals(server.versionCode, found.manifest.versionCode)

        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        viewModel.controller.installUpdate(context, found.manifest)
        awaitState { it.dialog.takeIf { dialog -> dialog == InstallingStatus } }

        val installing = runBlocking { withTimeout(30_000) { sessions.uiState.first { it is Installing } as Installing } }
        val session = context.packageManager.packageInstaller.getSessionInfo(installing.sessionId)
        assertNotNull(session)
        assertEquals(apk.size.toLong(), File(updatesDir, "update.apk").length())
    }

    @Test
    fun theAboutPageOffersTheUpdateAndInstallsIt() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        compose.setContent { AboutUpdateScreen(viewModel, {}, {}) }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Доступна версия ${server.version}").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Обновить").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Проверка обновления…").fetchSemanticsNodes().isNotEmpty() }
        val installing = runBlocking { withTimeout(30_000) { sessions.uiState.first { it is Installing } as Installing } }
        assertNotNull(context.packageManager.packageInstaller.getSessionInfo(installing.sessionId))
    }

    @Test
    fun withoutTheInstallPermissionNothingIsDownloaded() {
        val found = awaitState { it.aboutStatus as? Available }
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        viewModel.controller.installUpdate(context, found.manifest)
        assertEquals(PermissionRequired(found.manifest), awaitState { it.dialog as? PermissionRequired })
        assertFalse(File(updatesDir, "update.apk").exists())
    }

    @Test
    fun aDownloadFailingItsHashCheckShowsTheErrorAndFreesTheSession() {
        val found = awaitState { it.aboutStatus as? Available }
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        val wrongHash = found.manifest.copy(sha256 = "0".repeat(64))
        viewModel.controller.installUpdate(context, wrongHash)
        assertEquals(ErrorStatus(BrakeAction.CORRUPTED_FILE, InstallManifest(wrongHash)), awaitState { it.dialog as? ErrorStatus })
        assertFalse(sessions.isActive())
    }

    @Test
    fun theAboutRoutesUpdateCommandRaisesThePromptForTheFoundUpdate() {
        val found = awaitState { it.aboutStatus as? Available }
        app.image.UpdateCheckTask(viewModel).invoke()
        assertEquals(AvailableStatus(found.manifest, false), awaitState { it.dialog as? AvailableStatus })
    }

    @Test
    fun theAboutPagesCheckRunsAtOnceAndShowsAFailedCheckWhichItsButtonRepeats() {
        awaitState { it.aboutStatus as? Available }
        // Right after the check at start, which a plain check skips for a day; the manifest's
        // signature no longer verifies.
        server.tamper = UpdateServerStub.Tamper.BAD_SIGNATURE
        runBlocking { viewModel.controller.checkForUpdateNow() }
        assertEquals(ContinueStatus, viewModel.controller.stateScope.value.aboutStatus)
        compose.setContent { AboutUpdateScreen(viewModel, {}, {}) }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Не удалось проверить обновления").fetchSemanticsNodes().isNotEmpty() }
        server.tamper = UpdateServerStub.Tamper.NONE
        compose.onNodeWithText("Проверить обновления").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Доступна версия ${server.version}").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun laterClosesTheOfferAndRecordsItsVersionAsDismissed() {
        val found = awaitState { it.aboutStatus as? Available }
        // The check at start has found the release before the page opens, as in the app; the page
        // offers it on its own.
        compose.setContent { AboutUpdateScreen(viewModel, {}, {}) }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Позже").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AvailableStatus(found.manifest, true), viewModel.controller.stateScope.value.dialog)
        compose.onNodeWithText("Позже").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Доступно обновление").fetchSemanticsNodes().isEmpty() }
        val recorded = runBlocking {
            withTimeout(30_000) { viewModel.controller.networkSource.pendingInstall.first { it.manifestVersionCode != null } }
        }
        assertEquals(found.manifest.versionCode, recorded.manifestVersionCode)
    }

    @Test
    fun thePermissionDialogOpensTheSettingAndTheInstallGoesOnOnReturn() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        compose.setContent { AboutUpdateScreen(viewModel, {}, {}) }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Доступна версия ${server.version}").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Обновить").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Открыть настройки").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Открыть настройки").performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(compose.activity).nextStartedActivity.action)

        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Проверка обновления…").fetchSemanticsNodes().isNotEmpty() }
    }
}
