/*
 * One torrent's place in segment storage, as SegmentAddTarget.resolve hands it out: its payload
 * directory (the save path libtorrent writes to) and its resume directory (manifest and release
 * markers), both named after the torrent. TicketCache reads saveDirectory as the record's save
 * path and asks loadManifest for the Placement that a TorrentPlacement takes here.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.SegmentStorageFormat
import app.storage2.TorrentPlacement
import java.io.File
import java.io.IOException

data class SegmentLocation(
    val format: SegmentStorageFormat,
    val saveDirectory: File,
    val resumeDirectory: File,
) {
    /** Creates both directories; a path taken by a non-directory fails. */
    @Throws(IOException::class)
    fun prepare() {
        for (directory in listOf(saveDirectory, resumeDirectory)) {
            if (!directory.isDirectory && !directory.mkdirs() && !directory.isDirectory) {
                throw IOException("cannot create $directory")
            }
        }
    }

    /** The placement's segments under this location; equal locations give equal placements. */
    internal fun loadManifest(placement: TorrentPlacement): Placement =
        Placement(placement, format, saveDirectory, resumeDirectory)
}
