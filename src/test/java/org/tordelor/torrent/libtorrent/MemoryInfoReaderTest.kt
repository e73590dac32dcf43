/*
 * Serves /proc text from a map and a fixed MemoryPressureSnapshot to MemoryInfoReader, then checks
 * that each figure is parsed from its own line, that kB values become bytes, and that sources
 * which throw leave figures null instead of failing the read.
 */
package org.tordelor.torrent.libtorrent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The memory reading the cache budget works from: /proc figures in bytes, plus the system threshold. */
class MemoryInfoReaderTest {
    private val proc = mapOf(
        "/proc/meminfo" to "MemTotal:        2000000 kB\nMemFree:          300000 kB\nMemAvailable:     900000 kB\n" +
            "SwapTotal:        512000 kB\nSwapFree:         256000 kB\n",
        "/proc/vmstat" to "workingset_refault_anon 12\nworkingset_refault_file 4521\n",
        "/proc/pressure/memory" to "some avg10=0.00 avg60=0.00 avg300=0.00 total=12345\nfull avg10=0.00 total=99\n",
    )

    @Test
    fun readsMeminfoVmstatAndPressure() {
        val reader = MemoryInfoReader({ proc[it] }, { MemoryPressureSnapshot(65536L, false, false) }, 30, 1000L)
        val info = reader.readMemoryInfo(true)
        assertEquals(300000L * 1024, info.availableBytes)
        assertEquals(900000L * 1024, info.linuxAvailableBytes)
        assertEquals(2000000L * 1024, info.memTotalBytes)
        assertEquals(256000L * 1024, info.swapFreeBytes)
        // The snapshot's 65536 kB is 67,108,864 bytes, and the reader's last argument, 1000, is
        // added on top to give 67,109,864.
        assertEquals(65536L * 1024 + 1000L, info.lowWatermarkBytes)
        // Only workingset_refault_file counts; the anon line's 12 is not used.
        assertEquals(4521L, info.fileRefaultsCount)
        // The total comes from the some line, not from full's 99.
        assertEquals(12345L, info.pressureTotalMicros)
        // Swap is configured on a device that is not low-RAM, so the threshold alone does not decide.
        assertEquals(true, info.supportsSwap)
        assertFalse(info.configuredThreshold)
    }

    @Test
    fun unreadableFilesAndAFailingProviderLeaveFiguresUnknown() {
        // Both sources throw, and the reader must catch that.
        val reader = MemoryInfoReader({ throw SecurityException("denied") }, { error("no service") }, 30, 0L)
        val info = reader.readMemoryInfo(true)
        assertNull(info.availableBytes)
        assertNull(info.lowWatermarkBytes)
        assertNull(info.fileRefaultsCount)
        assertFalse(info.supportsSwap)
    }
}
