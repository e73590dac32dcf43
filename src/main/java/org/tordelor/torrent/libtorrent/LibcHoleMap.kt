/*
 * The JNA binding of the libc calls SparseFileScanner uses to map data and holes in a file: open,
 * lseek (macOS) or lseek64 (elsewhere) with SEEK_DATA / SEEK_HOLE, and close. A failing call throws
 * LastErrorException carrying errno (ENXIO past the last data).
 */
package org.tordelor.torrent.libtorrent

import com.sun.jna.LastErrorException
import com.sun.jna.Library

class LibcHoleMap {
    interface LibC : Library {
        @Throws(LastErrorException::class)
        fun open(path: String, flags: Int): Int

        @Throws(LastErrorException::class)
        fun lseek(fd: Int, offset: Long, whence: Int): Long

        @Throws(LastErrorException::class)
        fun lseek64(fd: Int, offset: Long, whence: Int): Long

        @Throws(LastErrorException::class)
        fun close(fd: Int): Int
    }
}
