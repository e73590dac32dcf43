/*
 * The update check against the https stand-in: the manifest is fetched through the mirror client
 * (host rule in force: https on the default port, an allowed host, here resolved to loopback),
 * verified, validated and judged against the running version, and what it leaves is saved to the
 * preferences DataStore. Then the rules: an expired or rolled-back manifest is refused, and a
 * check under a day after the last one is skipped.
 */
package app.update

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import app.manifest.Available
import app.manifest.HostPolicy
import app.manifest.ManifestVerifier
import app.manifest.Platform2
import app.manifest.RejectionReason
import app.manifest.UpToDate
import app.manifest.UpToDateReason
import app.manifest.UpdateConfig
import app.settings.PendingInstallRepository
import app.settings.SettingsEntry
import java.io.File
import java.net.InetAddress
import java.time.Clock
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import updateserver.UpdateServerStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = UpdateServerStub(ByteArray(1000) { it.toByte() }, host = "cdn.updates.example").start()
    private val client = OkHttpClient.Builder()
        .dns(object : Dns { override fun lookup(hostname: String) = if (hostname == server.host) listOf(InetAddress.getLoopbackAddress()) else Dns.SYSTEM.lookup(hostname) })
        .sslSocketFactory(server.sslContext!!.socketFactory, server.trustManager!!)
        .build()
    private val settings = PendingInstallRepository(
        PreferenceDataStoreFactory.create { File(context.filesDir, "datastore/user_preferences.preferences_pb") },
    )
    private val checker = UpdateChecker(
        DownloadClient(UpdateDownloader(client, HostPolicy(), Dispatchers.IO)), UpdateConfig(HostPolicy()), settings,
    )

    @After
    fun stop() = server.stop()

    private fun check(runningVersionCode: Int, now: Instant = Instant.now(), force: Boolean = true) = runBlocking {
        checker.checkForUpdate(
            server.manifestUrl, emptyList(), Platform2.ANDROID_TV, "org.tordelor.tv", runningVersionCode, 35,
            ManifestVerifier(listOf(server.publicKey), Clock.systemUTC()), force, now,
        )
    }

    @Test
    fun findsTheStandInsUpdateAndKeepsWhatItAccepted() {
        val result = check(runningVersionCode = 2026121408) as EvaluatedUpdate
        assertEquals(server.versionCode, (result.availability as Available).manifest.versionCode)
        assertEquals(server.manifestUrl, result.sourceUrl)
        val saved = runBlocking { settings.budget.first() as SettingsEntry }
        assertEquals(server.versionCode, saved.lastUpdateTargetVersionCode)

        val again = check(runningVersionCode = server.versionCode) as EvaluatedUpdate
        assertEquals(UpToDateReason.ALREADY_LATEST, (again.availability as UpToDate).reason)
        assertTrue(again.isFinished() && !result.isFinished() && result.toStatus() != null)
    }

    @Test
    fun refusesAnExpiredManifest() {
        val expired = check(1, now = Instant.now().plus(8, ChronoUnit.DAYS))
        assertEquals(Rejected(RejectionReason.EXPIRED), expired)
        // An expired manifest leaves nothing to install, as an up-to-date answer does; a rollback doesn't.
        assertTrue(expired.isFinished())
    }

    @Test
    fun refusesAManifestOlderThanTheOneAccepted() {
        check(1)
        // The accepted publish time is moved past the stand-in's: its manifest is now a rollback.
        runBlocking { settings.updateUpdateFields(1L, 1, Instant.now(), emptyList()) }
        val rollback = check(1)
        assertEquals(Rejected(RejectionReason.PUBLISHED_AT_ROLLBACK), rollback)
        assertTrue(!rollback.isFinished() && rollback.toStatus() == null)
    }

    @Test
    fun skipsACheckUnderADayAfterTheLast() {
        check(1)
        assertTrue(check(1, now = Instant.now().plus(1, ChronoUnit.HOURS), force = false) is Skipped)
    }
}
