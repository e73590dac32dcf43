/*
 * Measures disk usage of files and directories and works out how much space to keep free on a
 * volume. Sizes come from the blocks that stat reports as allocated, at 512 bytes each, with some
 * paths falling back to logical length. Volume size comes from StatFs and identity from stat's
 * device number, so two paths count as the same volume when their device numbers match.
 */
package app.cache2

import android.os.StatFs
import android.system.Os
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption

internal class StorageSpaceCalculator(val storageDir: File) {
    // Number of 512-byte blocks allocated to the file, or null if it cannot be read.
    fun block(file: File): Long? =
        try {
            Os.stat(file.absolutePath).st_blocks
        } catch (e: Throwable) {
            null
        }

    /**
     * Returns null rather than a partial total if the walk fails or a file that still exists
     * cannot be stat'd. Files deleted during the walk are skipped.
     */
    fun measureDirectoryBytes(savePath: String): Long? {
        var failed = false
        var blocks = 0L
        File(savePath).walkTopDown().onFail { _, _ -> failed = true }.filter { it.isFile }.forEach {
            val b = block(it)
            if (b != null) {
                blocks += b
            } else if (it.exists()) {
                failed = true
            }
        }
        return if (failed) null else blocks * 512L
    }

    fun measureDirectorySize(savePath: String): Long = walkDirectory(savePath, DirectoryErrorHandler(0, 0))

    fun getFileSizeOnDisk(file: File): Long? {
        // A missing path counts as zero bytes, and anything other than a regular file, including a
        // symlink, yields null.
        if (Files.notExists(file.toPath(), LinkOption.NOFOLLOW_LINKS)) return 0L
        return if (Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)) block(file)?.times(512L) else null
    }

    companion object {
        fun usableSpaceOf(dir: File): Long {
            dir.mkdirs()
            return dir.usableSpace
        }
    }

    fun getVolumeProtection(dir: File): VolumeProtection {
        val rootVolume = dir.volume() ?: throw IOException("Cannot read storage volume for $dir")
        val rootSize = rootVolume.totalBytes
        val rootId = rootVolume.id
        val storageVolume = if (dir == storageDir) rootVolume else storageDir.volume()
            ?: throw IOException("Cannot read storage volume for $storageDir")
        val sameVolume = rootId == storageVolume.id
        // Reserve 5% of the volume, clamped to 1..4 GiB, when it is shared with app storage.
        val reserve = if (!sameVolume) 1024L * 1024L * 1024L else {
            require(rootSize > 0)
            // This is the ceiling of 5%. A 64 GiB volume gives 3.2 GiB, which is in range, while a
            // 10 GiB volume gives 512 MiB, which is raised to 1 GiB.
            val fivePercent = (rootSize + 19L) / 20L
            fivePercent.coerceIn(1024L * 1024L * 1024L, 4L * 1024L * 1024L * 1024L)
        }
        return VolumeProtection(rootSize, reserve, sameVolume, rootId)
    }

    /**
     * Falls back to logical length when the block count cannot be read.
     */
    fun getFileBytes(file: File): Long = block(file)?.times(512L) ?: file.length()

    fun matchesVolume(file: File, protection: VolumeProtection): Boolean =
        protection.volumeId == null || file.volume()?.id == protection.volumeId

    fun File.volume(): StorageVolume? {
        val root = absolutePath
        return runCatching {
            val total = StatFs(root).totalBytes
            // A volume reporting zero or negative total size is treated as unreadable.
            if (total <= 0) null else {
                val id = Os.stat(root).st_dev.toString()
                require(id.isNotBlank())
                StorageVolume(PhysicalVolumeId(id), total)
            }
        }.getOrNull()
    }

    fun walkDirectory(savePath: String, onFail: (File, IOException) -> Unit): Long =
        File(savePath).walkTopDown().onFail(onFail).filter { it.isFile }.sumOf(::getFileBytes)
}
