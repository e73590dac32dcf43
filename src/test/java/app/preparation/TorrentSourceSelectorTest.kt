/*
 * The candidate choice a torrent-only title plays from, through the engine the Hilt graph makes and
 * the backend's .torrent files: each candidate is opened and probed in a race with the patience; a
 * file no extractor knows, one without video (the device check refuses it) and one whose tracks
 * don't come in time (no peer has its file) are passed over and their sessions closed, the next is
 * chosen; when none is chosen, Failed carries the last candidate's reason and the refused videos.
 */
package app.preparation

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.anime.TorrentCandidate
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.tv.SingletonComponentImpl
import testing.film
import testing.seed
import testing.silentMp3
import testing.withVideoDecoder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TorrentSourceSelectorTest {
    private val seeds: File = Files.createTempDirectory("seeds").toFile()
    private val backend = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()

    init {
        withVideoDecoder()
        System.setProperty("libtorrent.stub.seeds", seeds.path)
    }

    @After
    fun stop() = backend.stop()

    private fun candidate(name: String, file: ByteArray): TorrentCandidate {
        seed(seeds, name, file)
        return TorrentCandidate(name, "1080p", "hd", file.size.toLong(), backend.baseUrl + "torrents/$name.torrent", "", null, false, null, null)
    }

    @Test
    fun candidatesThatDontPlayHereInTimeArePassedOverAndTheNextIsChosen() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val graph = SingletonComponentImpl(ApplicationContextModule(context))
        val selector = TorrentSourceSelector(graph.torrentSessionProvider.get() as TorrentEngine, DeviceCodecSupport(context), 5_000L)
        val noise = candidate("noise", ByteArray(300_000) { (it * 7).toByte() })
        // Two seconds of silent MP3, no video.
        val silent = candidate("silent", silentMp3())
        // Its .torrent is served, its file by no one.
        val slow = candidate("slow", film(2)).also { File(seeds, "slow.mp4").delete() }
        val good = candidate("good", film(2))

        val chosen = selector.prepare(listOf(noise, silent, slow, good)) as SelectedCandidate
        assertEquals(good, chosen.candidate)
        assertEquals("good.mp4", chosen.session.getName())
        assertEquals(mapOf("silent" to UnsupportedState(UnsupportedReason.NoVideoTrack)), chosen.rejections)
        assertEquals(false, chosen.seekUnavailable)
        // Only the chosen session stays open.
        assertEquals(mapOf(chosen.session to good), selector.picks)
        selector.closeSession(chosen.session)

        val failed = selector.prepare(listOf(silent, slow)) as Failed
        assertEquals(SourceFailureReason.TOO_SLOW, failed.reason)
        assertEquals(setOf("silent"), failed.rejections.keys)
        assertTrue(failed.anythingLoaded)
        assertTrue(selector.picks.isEmpty())
    }
}
