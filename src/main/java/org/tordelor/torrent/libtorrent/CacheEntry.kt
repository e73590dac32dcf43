/*
 * A torrent held in the app's own cache root, as LibTorrentSession's cacheEntryProvider hands it
 * out: its current directory receipt, and writeResume, which stores the resume bytes of a
 * save_resume_data alert in that directory (resume.fastresume, through a synced temporary file)
 * under the directory cache's lock for the receipt, and keeps the pieces those bytes vouch for.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.DirectoryCache
import app.storage2.ReaderContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CacheEntry(val receipt: ReaderContext) {
    /** The have-pieces of the last resume bytes written, after the memory pool's filter. */
    @Volatile
    var savedPieces: BooleanArray? = null

    /** What the entry is kept under in a KeyedLock: its receipt. */
    val key: ReaderContext get() = receipt

    /** This entry's own identity token; a newer entry for the same receipt has another. */
    val token: Any = Any()

    internal fun writeResume(serializer: DirectoryCache, bytes: ByteArray, pieces: BooleanArray): Boolean =
        serializer.runWithReceipt(receipt) { directory ->
            val target = File(directory, "resume.fastresume")
            val temporary = File(directory, target.name + ".tmp")
            try {
                FileOutputStream(temporary).use { out ->
                    out.write(bytes)
                    out.fd.sync()
                }
                if (!temporary.renameTo(target)) throw IOException("rename " + temporary + " -> " + target)
                savedPieces = pieces
                true
            } catch (e: IOException) {
                temporary.delete()
                false
            }
        } as Boolean? ?: false
}
