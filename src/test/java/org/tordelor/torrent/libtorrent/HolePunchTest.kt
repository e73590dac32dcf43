package org.tordelor.torrent.libtorrent

import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
