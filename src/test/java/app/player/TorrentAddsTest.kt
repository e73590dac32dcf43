/*
 * Calls TorrentAdds.addTorrent against a real SessionManager that is started for each test
 * instance and stopped after each test. Each test builds a cache record for one hash in a
 * temporary folder, and add parameters from an in-memory .torrent with two trackers. It then reads
 * back what the add wrote into those parameters and into the request. The third argument of
 * addTorrent decides whether file verification is skipped: with true, NO_VERIFY_FILES is set; with
 * false, it is not set and DUPLICATE_IS_ERROR is.
 */
package app.player

import app.cache2.TorrentCacheKey
import app.storage2.DirectoryCache
import app.torrent.identity.TorrentIdentity
import app.torrent2.PlaybackSession
import java.io.File
import java.nio.file.Files
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import org.tordelor.torrent.libtorrent.SessionContext
import org.tordelor.torrent.libtorrent.TorrentState2
import org.tordelor.torrent.libtorrent.UnprovenStatus
import session.TorrentAddRequest

/**
 * Adding a .torrent file to the native session (over the libtorrent stand-in): the torrent goes in
 * at the save path its cache record holds, the steps around the add run, the handle comes back on
 * the request, and the add's trackers are returned for its log line.
 */
class TorrentAddsTest {
    private val dir: File = Files.createTempDirectory("add").toFile()
    private val session = SessionManager(false).apply { start() }

    @After
    fun stop() = session.stop()

    /**
     * DirectoryCache acquires the key in dir, and the receipt goes into the SessionContext.
     * dir.path becomes the record's save path, which the first test compares with the folder's
     * absolute path.
     */
    private fun record(): TorrentState2 {
        val hash = "ab".repeat(20)
        val key = TorrentCacheKey(hash, "cache:00000000-0000-0000-0000-000000000000", UUID.randomUUID().toString())
        val receipt = DirectoryCache().acquire(key, dir)
        return TorrentState2(TorrentIdentity(hash, null), key.toPlacement()!!, key, dir.path, SessionContext(receipt), null)
    }

    /**
     * The trackers and the tiers are given in the same order, and the first test expects both
     * lists back unchanged.
     */
    private fun params(): AddTorrentParams {
        val torrent = "d4:infod6:lengthi4e4:name5:a.bin12:piece lengthi16384e6:pieces20:aaaaaaaaaaaaaaaaaaaaee"
        return AddTorrentParams().apply {
            torrentInfo = TorrentInfo(torrent.toByteArray())
            trackers = listOf("http://tracker.example/announce", "udp://tracker.example:6969")
            trackerTiers = listOf(0, 1)
        }
    }

    @Test
    fun addsAtTheRecordsSavePathAndHandsBackTheHandle() {
        val params = params()
        var before = false
        var added: TorrentHandle? = null
        // The first callback only raises a flag. The second captures the handle the add passes to
        // it.
        val request = TorrentAddRequest(params, session, UnprovenStatus, { before = true }, { added = it })

        val result = TorrentAdds.addTorrent(request, record(), true, PlaybackSession.Disk)

        assertTrue(before)
        // The request's handle must be live and the very object the callback received.
        assertTrue(request.handle!!.isValid)
        assertSame(request.handle, added)
        assertEquals(dir.absolutePath, params.savePath)
        assertEquals(listOf("http://tracker.example/announce", "udp://tracker.example:6969"), result.trackers)
        assertEquals(listOf(0, 1), result.tiers)
        // The earlier on-disk measurement spares the file check.
        assertTrue(params.flags.and_(TorrentFlags.NO_VERIFY_FILES).non_zero())
    }

    @Test
    fun withoutAMeasurementTheFilesAreChecked() {
        val params = params()
        TorrentAdds.addTorrent(TorrentAddRequest(params, session, UnprovenStatus, {}, {}), record(), false, PlaybackSession.Disk)
        assertFalse(params.flags.and_(TorrentFlags.NO_VERIFY_FILES).non_zero())
        assertTrue(params.flags.and_(TorrentFlags.DUPLICATE_IS_ERROR).non_zero())
    }
}
