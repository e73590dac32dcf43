/*
 * Fetching a .torrent over HTTP with RetryingDownloader, against a server on loopback: a server
 * that answers 503 twice and then the body gets it on the third attempt; one that keeps failing
 * is given up after three attempts, and the error is the last failure. It runs under Robolectric as
 * the other tests do: the downloader's kotlin.random.Random, first touched outside a sandbox, would
 * load android-all's android.os.Build in the plain class loader, fail, and break every Robolectric
 * test run after it in the JVM.
 */
package org.tordelor.torrent.libtorrent

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RetryingDownloaderTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = AtomicInteger()
    private val log = mutableListOf<String>()
    private val downloader = RetryingDownloader(Dispatchers.IO) { line -> synchronized(log) { log.add(line as String) } }

    private fun serve(failures: Int, body: ByteArray) {
        server.createContext("/a.torrent") { exchange ->
            val status = if (requests.incrementAndGet() <= failures) 503 else 200
            val bytes = if (status == 200) body else ByteArray(0)
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun url() = "http://127.0.0.1:" + server.address.port + "/a.torrent"

    @After
    fun stop() = server.stop(0)

    @Test
    fun secondRetryBringsTheBody() = runBlocking {
        val body = "d8:announce0:e".toByteArray()
        serve(2, body)
        assertArrayEquals(body, downloader.download(url(), 1))
        assertEquals(3, requests.get())
        assertTrue(log.last(), log.last().contains("попытка 3/3"))
    }

    @Test
    fun givesUpAfterThreeAttempts() = runBlocking {
        serve(Int.MAX_VALUE, ByteArray(0))
        try {
            downloader.download(url(), 1)
            fail("a server that keeps failing must end in an IOException")
        } catch (e: IOException) {
            assertEquals(3, requests.get())
            assertTrue(log.last(), log.last().contains("без повтора"))
        }
    }
}
