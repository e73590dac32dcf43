package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Freeing disk under a playing torrent: a punched range of a cache file stops holding data while
 * the bytes around it stay readable, and the volume probe reports that punching works.
 */
class HolePunchTest {
    private val dir: File = Files.createTempDirectory("punch").toFile()

    /** Bytes of the file that hold data, as the sparse scanner sees them. */
    private fun dataBytes(file: File): Long = SparseFileScanner.findSpans(file.path)!!.sumOf { it.lengthBytes }

    @Test
    fun punchedRangeStopsHoldingDataAndTheRestStaysReadable() {
        val file = File(dir, "piece-cache.bin")
        val bytes = ByteArray(1024 * 1024) { ((it % 251) + 1).toByte() }
        RandomAccessFile(file, "rw").use { it.write(bytes); it.fd.sync() }

        assertEquals(0, HolePunch.punchHole(256 * 1024L, 512 * 1024L, file.path))

        // The file keeps its length; only the middle half of it is gone.
        assertEquals(1024 * 1024L, file.length())
        assertEquals(512 * 1024L, dataBytes(file))
        val read = file.readBytes()
        assertArrayEquals(bytes.copyOfRange(0, 256 * 1024), read.copyOfRange(0, 256 * 1024))
        assertArrayEquals(ByteArray(512 * 1024), read.copyOfRange(256 * 1024, 768 * 1024))
        assertArrayEquals(bytes.copyOfRange(768 * 1024, bytes.size), read.copyOfRange(768 * 1024, bytes.size))
        val spans = SparseFileScanner.hasDataInSpans(file.path, SparseFileScanner.findSpans(file.path)!!)!!
        assertEquals(listOf(true, true), spans.toList())
    }

    @Test
    fun aForgottenPieceIsPunchedOutOfItsFileByWholePages() {
        val file = File(dir, "movie.mkv")
        RandomAccessFile(file, "rw").use { it.write(ByteArray(1024 * 1024) { 7 }); it.fd.sync() }
        // The file starts 1000 bytes into the torrent; piece 1 covers file bytes 261144..523287,
        // whose whole pages are 262144..520191.
        val locator = FileLocator(PackFile(0, FileLayout(262_144, 1_000L, 1024 * 1024L), file), arrayListOf())
        val target = locator.locatePiece(1)!!
        assertEquals(file.absolutePath, target.filePath)
        assertEquals(262_144L to 258_048L, target.window.offsetBytes to target.window.lengthBytes)
        assertEquals(0, HolePunch.punchHole(target.window.offsetBytes, target.window.lengthBytes, target.filePath))
        assertEquals(1024 * 1024L - 258_048L, dataBytes(file))
        // A piece outside the pack has nothing to punch.
        assertNull(locator.locatePiece(9))
    }

    @Test
    fun probeFindsThatTheVolumeFreesPunchedBlocks() {
        val probe = HolePunchProbe(dir, ::dataBytes)
        assertEquals(Ok, probe.probe())
        // The scratch file is gone afterwards.
        assertEquals(emptyList<String>(), dir.list()!!.toList())
    }

    @Test
    fun zeroLengthSucceedsWithoutTouchingTheFile() {
        assertEquals(0, HolePunch.punchHole(0L, 0L, File(dir, "missing").path))
    }
}
