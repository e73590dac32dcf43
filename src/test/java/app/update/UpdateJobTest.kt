/*
 * The app update, end to end against the stand-in update server on loopback: the signed manifest
 * is fetched and verified, the APK is downloaded and checked by size and SHA-256, a package
 * installer session is opened and committed, and the installer's answer settles the session.
 * Then the rules it rests on: a bad signature, a wrong hash and a wrong size are refused.
 */
package app.update

import android.content.pm.PackageInstaller
import androidx.test.core.app.ApplicationProvider
import app.manifest.AndroidReleaseManifest
import app.manifest.ManifestOutcome
import app.manifest.ManifestVerifier
import app.manifest.RejectedOutcome
import app.manifest.RejectionReason
import app.manifest.HostPolicy
import app.manifest.VerifiedManifest
import android.app.Application
import java.io.File
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import updateserver.UpdateServerStub
import updater.UpdateInstallCoordinator

// A plain Application: the update classes need nothing of TordelorTvApplication's graph.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateJobTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The APK bytes follow a fixed pattern (index times 31, cut to a byte), so every run serves
     * the same 200,000 bytes and the size check below compares against apk.size.
     */
    private val apk = ByteArray(200_000) { (it * 31).toByte() }
    /**
     * The stub starts when JUnit creates the test instance, one per test method, and stop() shuts
     * it down after each test.
     */
    private val server = UpdateServerStub(apk).start()
    private val downloader = UpdateDownloader(OkHttpClient(), HostPolicy(), Dispatchers.IO)
    /**
     * Only the stub's public key is trusted, so a manifest signed any other way is rejected.
     */
    private val verifier = ManifestVerifier(listOf(server.publicKey), Clock.systemUTC())
    /**
     * update.part and update.apk live here, the folder the cleanup test also clears.
     */
    private val updatesDir = File(context.cacheDir, "updates").apply { mkdirs() }

    @After
    fun stop() = server.stop()

    /**
     * Fetches the manifest URL, turning a transport failure into FetchFailed and a response into
     * its body; the cast to Fetched makes a failed fetch fail the test with a ClassCastException
     * before verification.
     */
    private fun fetchManifest(): ManifestOutcome = runBlocking {
        val fetched = downloader.fetch(downloader.downloadClient, server.manifestUrl, { FetchFailed(it) }) { call, response, url ->
            readBody(call, response, url)
        }
        verifier.verify((fetched as Fetched).bytes)
    }

    /**
     * Passes update.part and update.apk as the partial and final files and appends each status
     * event to events in order; a failed fetch makes the result false.
     */
    private fun download(manifest: AndroidReleaseManifest, events: MutableList<UpdateStatusEvent>): Boolean = runBlocking {
        val verified = VerifiedDownloader(updatesDir, downloader, Dispatchers.IO)
        downloader.fetch(downloader.downloadClient, manifest.url, { false }) { call, response, _ ->
            verified.downloadVerified(call, response, manifest, File(updatesDir, "update.part"), File(updatesDir, "update.apk")) { events.add(it) }
        }
    }

    @Test
    fun findsVerifiesDownloadsAndInstallsTheUpdate() {
        val manifest = (fetchManifest() as VerifiedManifest).manifest
        assertEquals(server.versionCode, manifest.versionCode)

        val events = mutableListOf<UpdateStatusEvent>()
        // A good download returns true and its last event is CompletedInstall, carrying the file
        // and its size; the partial file must be gone.
        assertTrue(download(manifest, events))
        val completed = events.last() as CompletedInstall
        assertEquals(apk.size.toLong(), completed.sizeBytes)
        assertFalse(File(updatesDir, "update.part").exists())

        // Robolectric's package manager shadow reports that the app may request package installs.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        val sessions = UpdateSessionManager(context)
        val writer = SessionWriter(context, sessions, Dispatchers.IO)
        // installSession is an extension on CoroutineScope; Committed carries the installer
        // session id.
        val result = runBlocking { CoroutineScope(Dispatchers.IO).installSession(writer, completed.file, manifest) }
        val sessionId = (result as Committed).sessionId
        assertEquals(Installing(sessionId), sessions.uiState.value)

        // The installer's answer, as UpdateInstallResultReceiver passes it on.
        UpdateInstallCoordinator(sessions).onInstallStatus(sessionId, PackageInstaller.STATUS_SUCCESS, null, null)
        // Feeding STATUS_SUCCESS for that session id moves the state to InstallSucceeded, and the
        // downloaded APK is deleted.
        assertEquals(InstallSucceeded, sessions.uiState.value)
        assertFalse(completed.file.exists())
    }

    @Test
    fun refusesAManifestWithABadSignature() {
        // With BAD_SIGNATURE, the verifier's answer must be a RejectedOutcome with
        // INVALID_SIGNATURE.
        server.tamper = UpdateServerStub.Tamper.BAD_SIGNATURE
        assertEquals(RejectedOutcome(RejectionReason.INVALID_SIGNATURE), fetchManifest())
    }

    @Test
    fun refusesAnApkWhoseHashDiffersFromTheManifest() {
        server.tamper = UpdateServerStub.Tamper.WRONG_SHA256
        val events = mutableListOf<UpdateStatusEvent>()
        // The manifest verifies, but the served bytes do not match its SHA-256, so download
        // returns false, the last event is FailedInstall(HashMismatch) and no update.apk is left.
        assertFalse(download((fetchManifest() as VerifiedManifest).manifest, events))
        assertEquals(FailedInstall(HashMismatch), events.last())
        assertFalse(File(updatesDir, "update.apk").exists())
    }

    @Test
    fun refusesAnApkOfAnotherSize() {
        server.tamper = UpdateServerStub.Tamper.WRONG_SIZE
        val events = mutableListOf<UpdateStatusEvent>()
        // Here the size check fails instead, giving SizeMismatch.
        assertFalse(download((fetchManifest() as VerifiedManifest).manifest, events))
        assertEquals(FailedInstall(SizeMismatch), events.last())
    }

    @Test
    fun refusesToInstallAFileThatNoLongerMatchesTheManifest() {
        val manifest = (fetchManifest() as VerifiedManifest).manifest
        assertTrue(download(manifest, mutableListOf()))
        // Raising the first byte by one keeps the length, so only the hash differs; installSession
        // must notice the changed SHA-256 and answer InstallRefused instead of committing.
        File(updatesDir, "update.apk").writeBytes(apk.copyOf().also { it[0] = (it[0] + 1).toByte() })
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        val writer = SessionWriter(context, UpdateSessionManager(context), Dispatchers.IO)
        val result = runBlocking { CoroutineScope(Dispatchers.IO).installSession(writer, File(updatesDir, "update.apk"), manifest) }
        assertEquals(InstallRefused("APK SHA-256 changed before session commit"), result)
    }
}
