/*
 * Maps which byte ranges of a sparse file hold data, using lseek with SEEK_DATA and SEEK_HOLE
 * rather than reading contents. findSpans walks the file from data start to hole start, and
 * hasDataInSpans probes given spans. Both share a lazily loaded libc binding and a private
 * seekData helper. Each public call opens and closes its own descriptor, so calls need no
 * ordering.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.ByteSpan
import com.sun.jna.LastErrorException
import com.sun.jna.Native
import com.sun.jna.Platform

object SparseFileScanner {

    /**
     * Loaded on first use, so a missing library surfaces as a LinkageError inside the public
     * methods, which turn it into null.
     */
    private val libc by lazy {
        Native.load(Platform.C_LIBRARY_NAME, LibcHoleMap.LibC::class.java)
    }

    /**
     * Returns a list of spans that contain real data (not holes).
     * Returns null if libc can't be loaded or a hole seek fails.
     */
    fun findSpans(path: String): ArrayList<ByteSpan>? {
        return try {
            // 0 = O_RDONLY
            val fd = libc.open(path, 0)
            try {
                val spans = ArrayList<ByteSpan>()
                var offset = 0L
                while (true) {
                    // Example: data at 0–4095, a hole, then data at 8192–12287 up to end of file
                    // gives seekData(0)=0 and a hole at 4096, so the span is (0, 4096). Next,
                    // seekData(4096)=8192, and end of file counts as a hole, giving the span
                    // (8192, 4096). Then seekData(12288) hits ENXIO and the loop ends.
                    val dataStart = seekData(fd, offset) ?: break
                    // whence values as (SEEK_DATA, SEEK_HOLE)
                    val (_, holeWhence) = if (Platform.isMac()) {
                        4 to 3
                    } else {
                        3 to 4
                    }
                    // macOS uses lseek, while other platforms call lseek64 so offsets past 2 GiB
                    // stay correct on 32-bit off_t builds.
                    val holeStart = if (Platform.isMac()) {
                        libc.lseek(fd, dataStart, holeWhence)
                    } else {
                        libc.lseek64(fd, dataStart, holeWhence)
                    }
                    // A hole position that does not advance would never move the offset forward,
                    // so the loop stops instead of repeating forever.
                    if (holeStart <= dataStart) break
                    spans += ByteSpan(dataStart, holeStart - dataStart)
                    offset = holeStart
                }
                spans
            } finally {
                // Close failures are swallowed so they cannot replace the result or the exception
                // already in flight.
                runCatching { libc.close(fd) }
            }
        } catch (e: LastErrorException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }

    /**
     * Checks whether data exists in the given spans without reading file content.
     */
    fun hasDataInSpans(path: String, spans: List<ByteSpan>): BooleanArray? {
        return try {
            // 0 = O_RDONLY
            val fd = libc.open(path, 0)
            try {
                // A span is true only if the next data at or after its start lies before its end.
                // For span (4096, 4096) with data resuming at 8192, 8192 < 8192 is false.
                BooleanArray(spans.size) { i ->
                    val span = spans[i]
                    val next = seekData(fd, span.offsetBytes)
                    next != null && next < span.offsetBytes + span.lengthBytes
                }
            } finally {
                runCatching { libc.close(fd) }
            }
        } catch (e: LastErrorException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }

    /**
     * Seeks to the next data (non-hole) position starting at [offset].
     * Returns the offset of the next data, or null if no more data.
     */
    private fun seekData(fd: Int, offset: Long): Long? {
        return try {
            // whence values as (SEEK_DATA, SEEK_HOLE)
            val (dataWhence, _) = if (Platform.isMac()) {
                4 to 3
            } else {
                3 to 4
            }
            // Only ENXIO becomes null. Other errors propagate to the public method's catch, which
            // makes the whole result null.
            if (Platform.isMac()) {
                libc.lseek(fd, offset, dataWhence)
            } else {
                libc.lseek64(fd, offset, dataWhence)
            }
        } catch (e: LastErrorException) {
            // 6 = ENXIO: no data after the offset
            if (e.errorCode == 6) null else throw e
        }
    }
}
