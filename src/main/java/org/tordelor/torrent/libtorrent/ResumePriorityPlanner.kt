/*
 * The scheduler side of a resume (ResumeLoader): once resume data has been verified against the
 * files on disk, the plan for the torrent's add is made under the receipt the bytes were read
 * with. The plan holds that receipt for claimTtlMs and is remembered in the store by info hash,
 * so a later load whose blob is dropped can still fall back to it (ResumeFileStore.readByHash).
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReaderContext
import java.io.File
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.file_storage
import org.tordelor.common.platform.Platform

internal class ResumePriorityPlanner(val store: ResumeFileStore, val claimTtlMs: Long) {
    fun planPriorities(
        receipt: ReaderContext,
        resumeData: ByteArray,
        params: add_torrent_params,
        fileStorage: file_storage,
        saveDir: File,
        files: ArrayList<DeclaredFile>,
    ): ReceiptClaims {
        val pending = PendingReceipt(store, receipt, Platform.current().currentTimeMillis() + claimTtlMs)
        store.byHash[receipt.reader.infoHash] = pending
        return ReceiptClaims(pending)
    }
}
