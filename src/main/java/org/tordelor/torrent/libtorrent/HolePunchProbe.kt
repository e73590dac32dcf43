/*
 * Tests whether a volume really frees blocks when a hole is punched, by writing a scratch file in
 * dir and comparing sizeOf before and after. probe turns every failure into a Broken result with a
 * message, and it always deletes the scratch file, whether or not the probe ran.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import java.io.RandomAccessFile

class HolePunchProbe(
    val dir: File,
    val sizeOf: (File) -> Long,
) {
    @Volatile
    var cached: MarkerF? = null

    init {
        // makes sure PunchSupport is initialised before any probe
        HolePunch
    }

    fun probe(): MarkerF {
        val file = File(dir, ".punch-probe")
        return try {
            try {
                runProbe(file)
            } catch (e: Exception) {
                // LinkageError is caught separately because it is not an Exception, so a failing
                // native link also yields Broken.
                Broken("проба пробивки на томе ${dir.absolutePath} не состоялась: $e")
            } catch (e: LinkageError) {
                Broken("проба пробивки на томе ${dir.absolutePath} не состоялась: $e")
            }
        } finally {
            file.delete()
        }
    }

    // writes 1 MiB, punches 512 KiB at offset 256 KiB and checks that blocks were freed
    private fun runProbe(file: File): MarkerF {
        dir.mkdirs()
        RandomAccessFile(file, "rw").use { raf ->
            val bytes = ByteArray(1024 * 1024)
            for (i in bytes.indices) {
                // Every byte is in the range 1..251, so the written region holds no zero bytes.
                bytes[i] = ((i % 251) + 1).toByte()
            }
            raf.write(bytes)
            raf.fd.sync()
        }
        val sizeBefore = sizeOf(file)
        val errno = HolePunch.punchHole(
            256 * 1024L,
            512 * 1024L,
            file.absolutePath,
        )
        val sizeAfter = sizeOf(file)
        val deallocated = sizeBefore - sizeAfter
        return when {
            errno != 0 -> Broken("пробивка на томе ${dir.absolutePath} не поддержана: errno=$errno")
            // Success needs at least half of the 512 KiB punched range to be freed; for example,
            // 1048576 before and 524288 after passes.
            deallocated < 256 * 1024L -> Broken(
                "пробивка на томе ${dir.absolutePath} ответила успехом, но блоки не освободились: " +
                    "до=$sizeBefore после=$sizeAfter",
            )
            else -> Ok
        }
    }

    private companion object
}
