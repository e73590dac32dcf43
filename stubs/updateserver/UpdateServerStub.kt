/*
 * Stand-in for the app's update server (the release mirror that serves manifest.json and the APK).
 * It listens on loopback only, serves GET /releases/tv/manifest.json as the signed envelope
 * {payload, signature} the app expects (Ed25519 over the payload bytes, with the stand-in's own key,
 * whose public half goes into the app's ManifestVerifier setting) and GET /releases/tv/app.apk with
 * the bytes the manifest describes. `tamper` makes it serve a manifest the app must refuse.
 * With `host` set it serves https on port 443 of loopback under that host name (the app's host rule
 * allows only https on the default port), with a self-signed certificate made by the JDK's keytool;
 * the client trusts it through `sslContext` and resolves the host to loopback.
 */
package updateserver

import com.google.crypto.tink.subtle.Ed25519Sign
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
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
    val host: String? = null,
) {
    enum class Tamper { NONE, BAD_SIGNATURE, WRONG_SHA256, WRONG_SIZE }

    @Volatile var tamper: Tamper = Tamper.NONE

    private val keyPair = Ed25519Sign.KeyPair.newKeyPair()

    /** The 32-byte public key the app must hold to accept this server's manifests. */
    val publicKey: ByteArray get() = keyPair.publicKey

    private val keyStore: KeyStore? = host?.let { name ->
        val file = File.createTempFile("updateserver", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        ProcessBuilder(keytool, "-genkeypair", "-keystore", file.path, "-storetype", "PKCS12", "-storepass", "changeit",
            "-alias", "server", "-keyalg", "EC", "-dname", "CN=$name", "-ext", "SAN=dns:$name", "-validity", "2")
            .inheritIO().start().waitFor()
        KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "changeit".toCharArray()) } }
    }

    /** Trusts only this server's certificate; null for the plain http stand-in. */
    val sslContext: SSLContext? = keyStore?.let { ks ->
        SSLContext.getInstance("TLS").apply {
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, "changeit".toCharArray()) }
            init(kmf.keyManagers, trustManagerFactory(ks).trustManagers, null)
        }
    }
    val trustManager: X509TrustManager? get() = keyStore?.let { trustManagerFactory(it).trustManagers[0] as X509TrustManager }

    /** This server's certificate, for a client that trusts it through its trust store; null for http. */
    val certificate: Certificate? get() = keyStore?.getCertificate("server")

    private fun trustManagerFactory(ks: KeyStore) =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(ks) }

    private val server: HttpServer = if (host == null) {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    } else {
        HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply { httpsConfigurator = HttpsConfigurator(sslContext) }
    }

    val baseUrl: String get() = if (host == null) "http://127.0.0.1:${server.address.port}/releases/tv" else "https://$host/releases/tv"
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
