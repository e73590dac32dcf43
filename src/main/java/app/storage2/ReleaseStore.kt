/*
 * Keeps release marker files in one directory, each named after a payload name and holding a
 * placement generation. listReleases scans the directory for markers that match a given
 * generation. writeAtomically makes a write durable by syncing the file and then the directory
 * after the rename. deleteRelease removes one marker and syncs the directory the same way.
 */
package app.storage2

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.StandardOpenOption
import java.util.BitSet
import java.util.LinkedHashSet
import java.util.regex.Pattern

/**
 * One directory of release markers: one file `release-<payloadName>` per release, holding the
 * generation of the placement it belongs to.
 */
internal class ReleaseStore(
  val directory: File,
  private val checker: (() -> Unit)?,
) {

  /**
   * Lists the payload names whose marker is a regular file of exactly 36 bytes holding the
   * placement's generation.
   */
  fun listReleases(placement: TorrentPlacement): LinkedHashSet<String> {
    // A missing or unreadable directory gives null here, and so an empty set.
    val children = directory.listFiles() ?: emptyArray()
    return children.mapNotNullTo(LinkedHashSet()) { file ->
      val payloadName = file.name.removePrefix("release-")
      // removePrefix returns a name without the prefix unchanged, so the inequality drops such
      // files; release-f1-s3.mkv yields f1-s3.mkv.
      payloadName.takeIf { file.name != it && payloadPattern.matches(it) }?.takeIf {
        // A UUID's string form is 36 characters, so the length check rejects other contents before
        // any read, and symlinks are skipped.
        Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS) && file.length() == 36L && readBytesOrNull(file)
          ?.toString(Charsets.UTF_8) == placement.generation.toString()
      }
    }
  }

  /**
   * Writes through a temp file: sync the temp file, rename it to the target, sync the
   * directory. The temp file is removed in every case.
   */
  fun writeAtomically(target: File, bytes: ByteArray): Boolean {
    val temp = File(directory, target.name + ".tmp")
    return try {
      directory.mkdirs()
      temp.outputStream().use { out ->
        out.write(bytes)
        out.fd.sync()
      }
      // renameTo reports failure as false rather than throwing; after a successful rename the
      // delete in finally finds nothing to remove.
      temp.renameTo(target) && syncDirectory()
    } catch (_: IOException) {
      false
    } finally {
      temp.delete()
    }
  }
  /**
   * Forces the directory to storage; false if it cannot be opened or synced.
   */
  fun syncDirectory(): Boolean =
    try {
      FileChannel.open(directory.toPath(), StandardOpenOption.READ).use { it.force(true) }
      true
    } catch (_: IOException) {
      false
    }

  /**
   * Removes the marker of [payloadName]. True if there was none, or if it was deleted and the
   * directory synced.
   */
  fun deleteRelease(payloadName: String): Boolean {
    // The pattern admits no path separators, so the marker always stays inside the directory.
    require(payloadPattern.matches(payloadName))
    val file = File(directory, "release-$payloadName")
    return Files.notExists(file.toPath(), LinkOption.NOFOLLOW_LINKS) || (file.delete() && syncDirectory())
  }

  companion object {
    val payloadPattern = Regex("f[0-9]+-s[0-9]+${Pattern.quote(".mkv")}")

    fun readBytesOrNull(file: File): ByteArray? =
      try {
        if (file.isFile) file.readBytes() else null
      } catch (_: IOException) {
        null
      }

    /**
     * Decodes a segments.resume record as ResumeBitmapWrite writes it: the header magic, format
     * version 1, then the resume data and the piece bitmap, each after its big-endian length. A
     * record with another header, a negative length or too few bytes gives null.
     */
    fun decodeResume(bytes: ByteArray): ResumeRecord? {
      try {
        DataInputStream(ByteArrayInputStream(bytes)).use { input ->
          if (input.readInt() != 1145459538 || input.readInt() != 1) return null
          val dataLength = input.readInt()
          if (dataLength < 0 || dataLength > input.available()) return null
          val data = ByteArray(dataLength).also { input.readFully(it) }
          val bitmapLength = input.readInt()
          if (bitmapLength < 0 || bitmapLength > input.available()) return null
          val bitmap = ByteArray(bitmapLength).also { input.readFully(it) }
          return ResumeRecord(data, BitSet.valueOf(bitmap))
        }
      } catch (_: IOException) {
        return null
      }
    }
  }
}
