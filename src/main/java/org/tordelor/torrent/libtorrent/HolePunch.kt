/*
 * Frees a byte range inside a file through libc, loaded with JNA: fcntl on macOS, fallocate64
 * elsewhere. The result is 0 on success or an errno-style code.
 */
package org.tordelor.torrent.libtorrent

import com.sun.jna.LastErrorException
import com.sun.jna.Native
import com.sun.jna.Platform

object HolePunch {
    /**
     * Loaded on first use inside punchHole's try, so a load failure reaches the LinkageError
     * handler.
     */
    private val libc: LibcHolePunch.LibC by lazy {
        Native.load("c", LibcHolePunch.LibC::class.java)
    }

    @Suppress("TooGenericExceptionCaught")
    fun punchHole(offset: Long, length: Long, path: String): Int {
        // Checked before the try, so negative arguments throw instead of returning a code.
        require(offset >= 0 && length >= 0) { "offset=$offset length=$length" }
        // A zero-length range succeeds without opening the file.
        if (length == 0L) return 0
        return try {
            // 2 = O_RDWR
            val fd = libc.open(path, 2)
            try {
                if (Platform.isMac()) {
                    // 99 = F_PUNCHHOLE
                    libc.fcntl(fd, 99, LibcHolePunch.FPunchHole(offset, length))
                } else {
                    // 3 = FALLOC_FL_KEEP_SIZE | FALLOC_FL_PUNCH_HOLE
                    libc.fallocate64(fd, 3, offset, length)
                }
            } finally {
                // Close errors are ignored so they never replace the punch result.
                try {
                    libc.close(fd)
                } catch (_: Throwable) {
                }
            }
            0
        } catch (e: LastErrorException) {
            // The error code carried by the failing libc call.
            e.errorCode
        } catch (_: LinkageError) {
            // ENOSYS on macOS and on Linux
            if (Platform.isMac()) 78 else 38
        }
    }
}
