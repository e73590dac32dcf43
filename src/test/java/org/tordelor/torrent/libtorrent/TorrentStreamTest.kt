/*
 * Generates a fixed random film, seeds it and its .torrent in a temp folder named by the
 * libtorrent.stub.seeds property, opens each session through a new Hilt graph, and reads it with a
 * helper that loops SessionDataSource.read. The second test writes only the .torrent, so no seed
 * holds the data, and looks for a DownloadException anywhere in the failure's cause chain.
 */
package org.tordelor.torrent.libtorrent

import android.app.Application
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.test.core.app.ApplicationProvider
import app.preload.SessionDataSource
import app.torrent2.DownloadException
import app.torrent2.FailureKind
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import org.tordelor.tv.SingletonComponentImpl
import testing.torrentOf

/**
 * The torrent stream path: a catalogue source's .torrent, served by the backend stand-in, opened
 * through the engine the Hilt graph makes (resolveHandle, runPreparation: openSession and
 * newStreamSession), its file read by the player's SessionDataSource from the libtorrent
 * stand-in's swarm, start to end and after seeks; a torrent no seed has ends its read as a silent swarm.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TorrentStreamTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own seed folder.
     */
    private val seeds: File = Files.createTempDirectory("seeds").toFile()
    private val backend = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()
    /**
     * The film is 1,000,123 bytes from a fixed seed, so every run reads the same content.
     */
    private val film = ByteArray(1_000_000 + 123).also { Random(10).nextBytes(it) }

    init {
        // Set as the instance is made, before any test opens a session.
        System.setProperty("libtorrent.stub.seeds", seeds.path)
    }

    @After
    fun stop() = backend.stop()

    private fun open(torrent: String): app.torrent2.TorrentSession = runBlocking {
        val graph = SingletonComponentImpl(ApplicationContextModule(ApplicationProvider.getApplicationContext<Application>()))
        val engine = graph.torrentSessionProvider.get() as TorrentEngine
        // Only the URL under torrents/ on the backend and the Playback purpose are filled in; the
        // other arguments are empty, null or 0.
        val request = TorrentStreamRequest("", TorrentFile(backend.baseUrl + "torrents/" + torrent, null), null, OwnerPurpose.Playback, 0L, null, null)
        engine.runPreparation(engine.resolveHandle(null, request), request)
    }

    private fun read(source: SessionDataSource, name: String, from: Long, count: Int = Int.MAX_VALUE): ByteArray {
        source.open(DataSpec.Builder().setUri(Uri.parse(name)).setPosition(from).build())
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (out.size() < count) {
            // Each call asks for at most 8192 bytes and never more than count still lacks, so a
            // window stops at exactly count bytes.
            val n = source.read(buffer, 0, minOf(buffer.size, count - out.size()))
            if (n == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, n)
        }
        // Closing here lets the same source be opened again at the next position.
        source.close()
        return out.toByteArray()
    }

    @Test
    fun readsTheFileOfATorrentFromTheSwarmStartToEndAndAfterSeeks() {
        File(seeds, "tihaya-gavan.mkv").writeBytes(film)
        File(seeds, "tihaya-gavan.torrent").writeBytes(torrentOf("tihaya-gavan.mkv", film))
        val session = open("tihaya-gavan.torrent")
        val source = SessionDataSource(session)

        assertArrayEquals(film, read(source, session.getName(), 0L))
        for (at in listOf(700_000L, 16_383L, 999_999L)) {
            // At 999,999 the slice is cut to the 124 bytes left before the film's end.
            assertArrayEquals(film.copyOfRange(at.toInt(), minOf(at.toInt() + 50_000, film.size)), read(source, session.getName(), at, 50_000))
        }
        session.close()
    }

    @Test
    fun aTorrentNoSeedHasIsReportedAsASilentSwarm() {
        File(seeds, "pustoy.torrent").writeBytes(torrentOf("pustoy.mkv", film))
        val session = open("pustoy.torrent")
        // One byte is asked for; with no seed it never comes, and the failure is searched cause by
        // cause for the first DownloadException.
        val failure = runCatching { read(SessionDataSource(session), session.getName(), 0L, 1) }.exceptionOrNull()
        val cause = generateSequence(failure) { it.cause }.firstOrNull { it is DownloadException } as DownloadException?
        assertEquals(FailureKind.SwarmSilent, cause?.failure)
        session.close()
    }
}
