/*
 * Stand-in for the app's update server (the release mirror that serves manifest.json and the APK).
 * It listens on loopback only, serves GET /releases/tv/manifest.json as the signed envelope
 * {payload, signature} the app expects (Ed25519 over the payload bytes, with the stand-in's own key,
 * whose public half goes into the app's ManifestVerifier setting) and GET /releases/tv/app.apk with
 * the bytes the manifest describes. `tamper` makes it serve a manifest the app must refuse.
 */
package updateserver

import com.google.crypto.tink.subtle.Ed25519Sign
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64

class UpdateServerStub(
    private val apk: ByteArray,
    val versionCode: Int = 2026122001,
    val version: String = "2026.12.20",
    private val packageName: String = "org.tordelor.tv",
) {
    enum class Tamper { NONE, BAD_SIGNATURE, WRONG_SHA256, WRONG_SIZE }

    @Volatile var tamper: Tamper = Tamper.NONE

    private val keyPair = Ed25519Sign.KeyPair.newKeyPair()

    /** The 32-byte public key the app must hold to accept this server's manifests. */
    val publicKey: ByteArray get() = keyPair.publicKey

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/releases/tv"
    val manifestUrl: String get() = "$baseUrl/manifest.json"
    val apkUrl: String get() = "$baseUrl/app.apk"

    fun start(): UpdateServerStub {
        server.createContext("/releases/tv/manifest.json") { exchange ->
            val body = envelope().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/releases/tv/app.apk") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun payload(): String {
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        val sha256 = if (tamper == Tamper.WRONG_SHA256) sha.reversed() else sha
        val size = if (tamper == Tamper.WRONG_SIZE) apk.size + 1L else apk.size.toLong()
        return """{"schemaVersion":1,"platform":"android-tv","packageName":"$packageName",""" +
            """"version":"$version","versionCode":$versionCode,"minSdk":21,""" +
            """"publishedAt":"${now.minus(1, ChronoUnit.HOURS)}","expiresAt":"${now.plus(7, ChronoUnit.DAYS)}",""" +
            """"url":"$apkUrl","sha256":"$sha256","sizeBytes":$size,""" +
            """"changelog":["Исправления и улучшения"],"backupManifestUrls":[]}"""
    }

    private fun envelope(): String {
        val payload = payload().toByteArray()
        val signature = Ed25519Sign(keyPair.privateKey).sign(payload)
        if (tamper == Tamper.BAD_SIGNATURE) signature[0] = (signature[0].toInt() xor 1).toByte()
        val b64 = Base64.getEncoder()
        return """{"payload":"${b64.encodeToString(payload)}","signature":"${b64.encodeToString(signature)}"}"""
    }
}
