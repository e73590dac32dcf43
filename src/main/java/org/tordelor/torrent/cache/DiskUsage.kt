/*
 * The disk usage of a stream session's cache (StreamSource.diskUsage): cached bytes (null while
 * statistics are off), net bytes (used less reserved, floored at zero), the measured size of the
 * torrent's files, free bytes on the volume and protected bytes.
 */
package org.tordelor.torrent.cache

data class DiskUsage(
    val cachedBytes: Long?,
    val netBytes: Long,
    val measuredBytes: Long,
    val freeBytes: Long,
    val protectedBytes: Long,
) {
    /** Bytes the file at [path] takes on the volume (its block count where the volume tells). */
    fun allocatedBytes(path: String): Long {
        val file = java.io.File(path)
        if (!file.exists()) return 0L
        val blocks = runCatching {
            java.nio.file.Files.getAttribute(file.toPath(), "unix:blocks") as Long
        }.getOrNull()
        return if (blocks != null) blocks * 512L else file.length()
    }

    /** The file's length; 0 when it is not there. */
    fun sizeOf(file: java.io.File): Long = if (file.isFile) file.length() else 0L

    /** Bytes of the other files beside [file] in its folder. */
    fun otherFilesBytes(file: java.io.File): Long =
        file.absoluteFile.parentFile?.listFiles()
            ?.filter { it.isFile && it.absolutePath != file.absolutePath }
            ?.sumOf { it.length() } ?: 0L
}
