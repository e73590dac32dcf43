package app.navigation

import app.cache2.TorrentCacheKey
import app.storage2.DirectoryCache
import app.cache3.ByteSpan
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.libtorrent4j.TorrentInfo
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.bitfield
import org.tordelor.torrent.libtorrent.AddTorrentTask
import org.tordelor.torrent.libtorrent.DeclaredFile
import org.tordelor.torrent.libtorrent.SparseFileScanner
import org.tordelor.torrent.libtorrent.PendingReceipt
import org.tordelor.torrent.libtorrent.ReceiptState
import org.tordelor.torrent.libtorrent.ResumeFileStore
import org.tordelor.torrent.libtorrent.ResumeReceipt

/**
 * A torrent's resume data, written with its boot marker when the session saves it, is trusted on
 * the next open without walking the files; without the marker the claimed pieces are looked for
 * in the files, and resume bytes that differ from the stored ones are not trusted at all.
 */
class ResumeFileLambdaTest {
    private val dir: File = Files.createTempDirectory("resume").toFile()
    private val sidecars = DirectoryCache()
    private val key = TorrentCacheKey("a".repeat(40), "cache:00000000-0000-0000-0000-000000000000", UUID.randomUUID().toString())
    private val receipt = sidecars.acquire(key, dir)
    private val store = ResumeFileStore(sidecars)

    /**
     * The piece check the resume check falls back to, over one file of two 16 KiB pieces whose
     * first [claimed] pieces the resume data says are had; a marker hit never runs it.
     */
    private fun pieceCheck(claimed: Int): Any {
        val torrent = "d4:infod6:lengthi32768e4:name5:a.bin12:piece lengthi16384e6:pieces40:" + "a".repeat(40) + "ee"
        val storage = TorrentInfo(torrent.toByteArray()).swig().files()
        val have = bitfield(2, false)
        for (piece in 0 until claimed) have.set_bit(piece)
        val files = arrayListOf(DeclaredFile(0, "a.bin", 32768L, false))
        val verifier: (Any?, Any?) -> Any? = { path, spans -> SparseFileScanner.hasDataInSpans(path as String, spans as List<ByteSpan>) }
        return AddTorrentTask(add_torrent_params(), dir, files, verifier, storage, have)
    }

    private fun write(payload: ByteArray): Any? {
        val pending = PendingReceipt(store, receipt, store.getCachedSize(receipt))
        return sidecars.runWithReceipt(receipt, ResumeFileLambda(pending, store, payload, receipt, 0))
    }

    private fun check(payload: ByteArray, claimed: Int = 0): ResumeReceipt =
        sidecars.runWithReceipt(receipt, ResumeFileLambda(store, payload, receipt, pieceCheck(claimed), 5)) as ResumeReceipt

    @Test
    fun savedResumeIsTrustedByItsMarkerOnTheNextOpen() {
        val payload = "d4:file5:a.bine".toByteArray()
        assertEquals(true, write(payload))
        assertTrue(File(dir, "resume.boot").isFile)

        val result = check(payload)
        assertEquals(ReceiptState.Marker, result.verdict)
        assertTrue(result.holes.isEmpty())
        // The receipt carries the size counter the write left, which the next write checks.
        assertSame(receipt, result.pending!!.receipt)
        assertEquals(store.getCachedSize(receipt), result.pending!!.expiry)
    }

    @Test
    fun resumeBytesOtherThanTheStoredOnesAreLeftUnanswered() {
        assertEquals(true, write("d4:file5:a.bine".toByteArray()))

        val result = check("d4:file5:b.bine".toByteArray())
        assertEquals(ReceiptState.Unanswered, result.verdict)
        assertNull(result.pending)
        assertNull(result.path)
    }

    @Test
    fun withoutAMarkerTheClaimedPiecesAreLookedForOnDisk() {
        val payload = "d4:file5:a.bine".toByteArray()
        assertEquals(true, write(payload))
        File(dir, "resume.boot").delete()
        // The first piece is written; the second is a hole in the file.
        RandomAccessFile(File(dir, "a.bin"), "rw").use { it.write(ByteArray(16384) { 1 }); it.setLength(32768L) }

        val result = check(payload, claimed = 2)
        assertEquals(ReceiptState.Walk, result.verdict)
        assertEquals(setOf(1), result.holes)
    }
}
