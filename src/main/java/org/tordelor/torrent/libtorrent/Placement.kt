/*
 * A torrent placement laid out in segment storage: the TorrentPlacement, the segment format, the
 * payload directory that the directory cache's receipt covers, and the resume directory whose
 * release markers bootIdSupplier opens. TorrentState2 keeps one as its events when the torrent
 * lives in segments; PieceSelection reads its resume store from it.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReleaseStore
import app.storage2.SegmentStorageFormat
import app.storage2.TorrentPlacement
import java.io.File
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.StandardOpenOption

internal data class Placement(
    val placement: TorrentPlacement,
    val format: SegmentStorageFormat,
    val payload: File,
    val resume: File,
) {
    /** The release markers kept in the resume directory. */
    fun bootIdSupplier(): ReleaseStore = ReleaseStore(resume, null)

    /** Throws IOException once the payload or resume directory is gone or is no longer a directory. */
    @Throws(IOException::class)
    fun checkOpen() {
        for (directory in listOf(payload, resume)) {
            if (!Files.isDirectory(directory.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                throw IOException("placement closed: $directory")
            }
        }
    }

    /**
     * Forces [segment]'s payload file to storage before the engine frees it; true when it is
     * synced or there is no file left to sync, false when the sync fails.
     */
    fun sync(segment: SegmentReleaseCell): Boolean {
        val file = File(payload, segment.label).toPath()
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) return true
        return try {
            FileChannel.open(file, StandardOpenOption.WRITE).use { it.force(true) }
            true
        } catch (_: IOException) {
            false
        }
    }
}
