/*
 * The start command of the README: boots the real TordelorTvApplication and TvMainActivity under
 * Robolectric and acts as the TV remote. It reads one key a line from standard input (up, down,
 * left, right, enter, back; any other line is typed as text), sends it to the window, and after the
 * start and after each key prints the texts on screen and writes target/remote/NNN.png. The
 * backend stand-in runs on loopback meanwhile (port -Dbackend.port, 8080 unless given), so its
 * activation page can be used from another terminal. It adds no screen and no logic of the app's
 * own. Between keys the app keeps running, its looper following real time, as on a TV (the
 * stand-in's answers come in meanwhile). The update server stand-in runs too (https on loopback
 * port 443 under the manifest's host, which the README's hosts file resolves to loopback), and the
 * runner does what the device does outside the app: it starts the services the app starts (Robolectric
 * only records them), answers a committed install session as the package installer, and plays the
 * system's "install unknown apps" page, where the person allows it. Not a test: run it by name (see
 * the README). No compose test rule, whose clock would hold the activity's recompositions.
 */
package org.tordelor.tv

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.install.UpdateServerSettings
import java.io.File
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPackageInstaller
import updateserver.UpdateServerStub

@RunWith(StartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class RemoteControl {
    @Test
    fun run() {
        val out = File(System.getProperty("remote.out", "target/remote"))
        val backend = Screen.standIns(System.getProperty("backend.port", "8080").toInt())
        println("=== backend stand-in at ${backend.baseUrl}")
        val updates = updateServer(out)
        println("=== update server stand-in at ${updates.manifestUrl}")
        // The TV decodes MPEG-4 video and MP3 audio (the README's seeded films and nodes), as a TV's decoders do.
        testing.withVideoDecoder()
        testing.withAudioDecoder()
        // The TV is on Ethernet (Robolectric's default active network is a cellular one).
        val connectivity = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET) })
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                // Frames come at the choreographer's vsync times as the looper's clock reaches them: unpaused,
                // each frame request ran its frame at once and moved the clock, so an endless animation (a
                // progress spinner) never let the looper go idle.
                ShadowChoreographer.setPaused(true)
                var step = 0
                fun show(what: String) {
                    Screen.settle()
                    val png = File(out, "%03d.png".format(step++))
                    Screen.png(activity, png)
                    println("=== $what -> $png")
                    Screen.texts(activity).forEach { println("  $it") }
                    println("=== end")
                    System.out.flush()
                }
                show("start")
                // Lines are read on a thread of their own; an empty Optional marks the end of input.
                val lines = LinkedBlockingQueue<java.util.Optional<String>>()
                Thread {
                    val input = System.`in`.bufferedReader()
                    while (true) lines.put(java.util.Optional.ofNullable(input.readLine() ?: break))
                    lines.put(java.util.Optional.empty())
                }.apply { isDaemon = true }.start()
                // The looper's clock follows the wall clock: each pass moves it by the time the last one took.
                var wall = System.nanoTime()
                while (!activity.isFinishing) {
                    var next = lines.poll(100, TimeUnit.MILLISECONDS)
                    while (next == null) {
                        actAsDevice(controller)
                        val now = System.nanoTime()
                        Screen.settle(((now - wall) / 1_000_000).coerceIn(15, 1_000))
                        wall = now
                        next = lines.poll(100, TimeUnit.MILLISECONDS)
                    }
                    val line = next.orElse(null) ?: break
                    if (line.isBlank()) continue
                    Screen.press(activity, line)
                    actAsDevice(controller)
                    show(line.trim())
                }
            }
        } finally {
            backend.stop()
            updates.stop()
        }
    }

    /**
     * The update server stand-in as UpdateCheckTest serves it, under the host of the app's manifest
     * setting; its certificate goes into the JVM's trust store and its public key into the app's setting.
     */
    private fun updateServer(out: File): UpdateServerStub {
        val server = UpdateServerStub(ByteArray(3_000_000) { (it * 31).toByte() }, host = "cdn.updates.example").start()
        val trust = File(out, "update-trust.p12").apply { parentFile.mkdirs() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("update-server", server.certificate) }
            .store(trust.outputStream(), "changeit".toCharArray())
        System.setProperty("javax.net.ssl.trustStore", trust.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty(UpdateServerSettings.MANIFEST_URL_PROPERTY, server.manifestUrl)
        System.setProperty(UpdateServerSettings.PUBLIC_KEYS_PROPERTY, Base64.getEncoder().encodeToString(server.publicKey))
        return server
    }

    private val services = mutableMapOf<ComponentName, ServiceController<out Service>>()
    private var startId = 0
    private val askedSessions = mutableSetOf<Int>()

    /** Where the app asked the installer to send a session's results (Robolectric keeps it in its shadow). */
    private fun statusReceiver(context: android.content.Context, sessionId: Int) =
        ShadowPackageInstaller.ShadowSession::class.java.getDeclaredField("statusReceiver").apply { isAccessible = true }
            .get(org.robolectric.shadow.api.Shadow.extract<Any>(context.packageManager.packageInstaller.openSession(sessionId))) as android.content.IntentSender?

    private fun answer(context: android.content.Context, sessionId: Int, status: Intent) =
        statusReceiver(context, sessionId)!!.sendIntent(context, 0, status.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId), null, null)

    private companion object {
        const val CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL"
    }

    /** What the device does outside the app between the remote's keys. */
    private fun actAsDevice(activity: ActivityController<*>) {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val app = shadowOf(context)
        // A service the app started runs (its controller kept until it stops itself or is stopped).
        services.entries.removeIf { (_, service) ->
            shadowOf(service.get()).isStoppedBySelf.also { if (it) service.destroy().also { println("=== device: ${service.get().javaClass.simpleName} stopped itself") } }
        }
        while (true) {
            val stopped = app.nextStoppedService ?: break
            services.remove(stopped.component)?.destroy()
        }
        while (true) {
            val intent = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            println("=== device: started ${type.simpleName}")
            services.getOrPut(intent.component!!) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, ++startId)
        }
        // Pages of the system the app opens: on the "install unknown apps" page the person allows it,
        // on the installer's confirmation the person confirms; either way they come back to the app.
        while (true) {
            val page = app.nextStartedActivity ?: break
            if (page.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
                println("=== device: install unknown apps allowed for ${context.packageName}")
                shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
                activity.pause().resume()
            } else if (page.action == CONFIRM_INSTALL) {
                val id = page.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
                println("=== device: the package installer installed session $id")
                answer(context, id, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
            }
        }
        // The package installer asks the person to confirm a committed session.
        for (info in context.packageManager.packageInstaller.mySessions) {
            if (info.sessionId in askedSessions || statusReceiver(context, info.sessionId) == null) continue
            askedSessions.add(info.sessionId)
            println("=== device: the package installer asks to confirm session ${info.sessionId}")
            answer(context, info.sessionId, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, Intent(CONFIRM_INSTALL).putExtra(PackageInstaller.EXTRA_SESSION_ID, info.sessionId)))
        }
    }
}
