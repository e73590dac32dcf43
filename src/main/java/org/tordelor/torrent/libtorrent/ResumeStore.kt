/*
 * The writing side of the resume data, as LibTorrentSession holds it: when a save_resume_data
 * alert brings the bytes for a receipt, write puts them in the receipt's torrent directory as
 * resume.fastresume, through a temporary file that is synced and renamed over the old one, and
 * beside it resume.boot, the BootId tag of those bytes (the boot they were written in and their
 * digest). The write runs under serializer, the directory cache whose per-directory monitor also
 * guards a torrent's add, so an add never reads a half-written file. ResumeFileStore is the
 * reading side over the same directories; ResumeDataFlusher syncs or drops the files.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.DirectoryCache
import app.storage2.ReaderContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ResumeStore(val files: ResumeFileStore) {
    internal val serializer: DirectoryCache get() = files.sidecars

    /**
     * False when the bytes could not be written; [entry] is the session's pending entry for the
     * receipt, null when it has none, and is not written itself.
     */
    fun write(entry: Any?, bytes: ByteArray, receipt: ReaderContext): Boolean {
        val directory = receipt.pool.directory
        val target = ResumeFileStore.resumeFileOf(directory)
        val temporary = File(directory, target.name + ".tmp")
        return try {
            FileOutputStream(temporary).use { out ->
                out.write(bytes)
                out.fd.sync()
            }
            if (!temporary.renameTo(target)) throw IOException("rename " + temporary + " -> " + target)
            val bootId = BootId.readBootId()
            val marker = File(directory, "resume.boot")
            // Without a boot id there is nothing to tag with, and an old tag would lie.
            if (bootId != null) marker.writeText(BootId.computeTag(bytes, bootId)) else marker.delete()
            files.receiptSizes[receipt] = bytes.size.toLong()
            true
        } catch (e: IOException) {
            temporary.delete()
            false
        }
    }
}
