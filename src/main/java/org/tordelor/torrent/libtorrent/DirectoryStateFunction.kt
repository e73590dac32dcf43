/*
 * Inspects a directory's resume file for a ResumeFileStore context. Variant 0 returns the cached
 * size, modification time and length only when the file exists, and null otherwise. Any other
 * variant returns null when the file exists, and otherwise a StorageHolder wrapping a
 * PendingReceipt with the cached size.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import app.storage2.ReaderContext

class DirectoryStateFunction(
    val store: ResumeFileStore,
    val ctx: ReaderContext,
    val variant: Int,
) : (File) -> Any? {

    override fun invoke(directory: File): Any? {
        when (variant) {
            0 -> {
                val resume = ResumeFileStore.resumeFileOf(directory)
                return if (resume.exists()) {
                    Triple(this.store.getCachedSize(this.ctx), resume.lastModified(), resume.length())
                } else {
                    null
                }
            }
            else -> {
                val resume = ResumeFileStore.resumeFileOf(directory)
                return if (resume.exists()) null
                else StorageHolder(PendingReceipt(this.store, this.ctx, this.store.getCachedSize(this.ctx)))
            }
        }
    }
}
