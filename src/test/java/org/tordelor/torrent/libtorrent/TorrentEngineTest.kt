/*
 * Builds a TorrentEngine by hand from a LibTorrentSession, whose resume data goes through
 * ResumeStore over ResumeFileStore, and a NetworkKindMonitor, then checks that the session starts
 * only when first awaited and that the network and memory queries answer.
 */
package org.tordelor.torrent.libtorrent

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.cache3.NetworkEndpoint
import app.storage2.DirectoryCache
import app.torrent2.NetworkKindMonitor
import app.torrent2.TorrentEngineConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import support.PlatformContext

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TorrentEngineTest {

    private fun engine(context: Context) = TorrentEngine(
        LibTorrentSession(PlatformContext(context), Dispatchers.IO, ResumeStore(ResumeFileStore(DirectoryCache())), TorrentEngineConfig()),
        NetworkKindMonitor(context),
    )

    /** The engine as Hilt builds it starts one native session (over the libtorrent stand-in) and answers for network and memory. */
    @Test
    fun startsItsSessionOnceAndAnswersNetworkAndMemory() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val engine = engine(context)
        // Nothing has awaited the session yet, so it is not running.
        assertFalse(engine.isRunning())

        // The first awaitHolder starts the session and suspends until it is up.
        val holder = engine.session.awaitHolder()
        assertTrue(engine.isRunning())
        assertNotNull(holder.swig())
        // A second await gets the same started session, not a second start.
        assertSame(holder, engine.session.awaitHolder())

        val network = engine.networkState()
        // networkName must be the name of the NetworkEndpoint constant that networkState returns.
        assertTrue(network in NetworkEndpoint.values())
        assertEquals(network.name, engine.networkName())
        // Only non-null is checked here; no figure of the memory reading is.
        val memory = engine.memoryInfo()
        assertNotNull(memory)
    }
}
