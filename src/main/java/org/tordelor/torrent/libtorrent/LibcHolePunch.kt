/*
 * Declares a JNA structure describing a hole-punch request: a flags word, a reserved word, and the
 * byte offset and length of the range.
 */
package org.tordelor.torrent.libtorrent

import com.sun.jna.LastErrorException
import com.sun.jna.Library
import com.sun.jna.Structure

@Suppress("PropertyName", "FunctionName")
class LibcHolePunch {
    /**
     * FieldOrder, not the constructor order, fixes the native layout, so flags and reserved
     * precede offset and length in memory.
     */
    @Structure.FieldOrder("fp_flags", "reserved", "fp_offset", "fp_length")
    class FPunchHole(
        @JvmField var fp_offset: Long = 0,
        @JvmField var fp_length: Long = 0,
    ) : Structure() {
        @JvmField var fp_flags: Int = 0
        @JvmField var reserved: Int = 0
    }

    /** The libc calls HolePunch makes; a failing call throws LastErrorException with errno. */
    interface LibC : Library {
        @Throws(LastErrorException::class)
        fun open(path: String, flags: Int): Int

        @Throws(LastErrorException::class)
        fun fcntl(fd: Int, cmd: Int, arg: FPunchHole): Int

        @Throws(LastErrorException::class)
        fun fallocate64(fd: Int, mode: Int, offset: Long, length: Long): Int

        @Throws(LastErrorException::class)
        fun close(fd: Int): Int
    }
}
