/*
 * Reads stored resume data for a receipt, parses it with libtorrent and checks it against the
 * files on disk with PieceMismatchFinder before returning any TorrentAdder. A verified blob yields
 * a TorrentParamsCopier that carries priorities planned by the scheduler. A dropped blob is
 * logged; only when validate is false is the sidecar entry reset and the by-hash fallback in
 * lookupResume tried. A missing blob also goes to the fallback, and every other path ends in
 * UnprovenStatus.
 */
package org.tordelor.torrent.libtorrent


import java.io.File
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.Vectors
import org.libtorrent4j.swig.file_storage
import org.libtorrent4j.swig.libtorrent
import app.storage2.DeletionKind
import app.storage2.ReaderContext
import threading.checkEngineThread

/**
 * Loads saved resume data for a torrent and hands it to libtorrent only after it has been
 * checked against the files on disk.
 */
internal class ResumeLoader(val store: ResumeFileStore, val scheduler: ResumePriorityPlanner) {

    /**
     * Builds a resume [TorrentAdder] for the torrent, or [UnprovenStatus] when there is nothing
     * to load. When the blob fails verification and [validate] is false, the stored entry is reset
     * and the by-hash fallback is used instead.
     */
    fun loadResumeData(receipt: ReaderContext, fileStorage: file_storage?, saveDir: File, files: ArrayList<DeclaredFile>, validate: Boolean): TorrentAdder {
        val infoHash = receipt.reader.infoHash
        // Resume is attempted only when the canonical save directory equals the pool directory;
        // any other location returns UnprovenStatus without reading anything.
        if (saveDir.canonicalFile == receipt.pool.directory) {
            checkEngineThread()
            val resumeData = store.readReceiptData(receipt) ?: return lookupResume(receipt)
            // Without a file_storage the blob cannot be checked against disk, so it is ignored and
            // UnprovenStatus is returned.
            if (fileStorage != null) {
                val buffer = Vectors.bytes2byte_vector(resumeData)
                val errorCode = error_code()
                checkEngineThread()
                val params = libtorrent.read_resume_data_ex(buffer, errorCode)
                // The native byte vector is freed as soon as parsing is done.
                buffer.delete()
                // errorCode is handed to the finder instead of being inspected here.
                val finder = PieceMismatchFinder(params, errorCode, fileStorage, saveDir, files)
                checkEngineThread()
                val verdict = finder.invoke()
                // Example: an InconsistentState for file 2 becomes the reason "file#2 required=…
                // actual=… length=…", which is logged below.
                val decision = when (verdict) {
                    ResumeVerdict.Verified -> ResumeAccepted
                    is InconsistentState -> ResumeDropped(
                        "file#${verdict.fileIndex} required=${verdict.requiredBytes} actual=${verdict.actualBytes} length=${verdict.fileLengthBytes}"
                    )
                    is Unreadable -> ResumeDropped("unreadable: ".plus(verdict.message))
                }
                when (decision) {
                    ResumeAccepted -> {
                        checkEngineThread()
                        val plan = scheduler.planPriorities(receipt, resumeData, params, fileStorage, saveDir, files)
                        val havePieces = params.get_have_pieces()
                        val verifiedPieces = havePieces.count()
                        // The log shows set pieces over total pieces, such as pieces=120/400.
                        val totalPieces = havePieces.size()
                        val message = "Resume data loaded: infoHash=$infoHash pieces=$verifiedPieces/$totalPieces"
                        Platform.current().log(LogLevel.Info, "TorrentEngine", message, null)
                        checkEngineThread()
                        // validate is carried into the copier unchanged.
                        return TorrentParamsCopier(params, plan, validate)
                    }
                    is ResumeDropped -> {
                        val inconsistency = verdict as? InconsistentState
                        // A file name is appended only for InconsistentState verdicts, indexed by
                        // the verdict's fileIndex.
                        val fileNote = if (inconsistency != null) " file=".plus(files[inconsistency.fileIndex].path) else null
                        val message = "Resume data dropped: infoHash=$infoHash ${decision.reason}${fileNote ?: ""}"
                        Platform.current().log(LogLevel.Warn, "TorrentEngine", message, null)
                        // With validate true, the stored entry is left as it is and the code falls
                        // through to UnprovenStatus.
                        if (!validate) {
                            val bindings = store.sidecars.requestDeletion(receipt, DeletionKind.Reset)
                            // Listeners are notified only when markDeleted returns bindings.
                            if (bindings != null) {
                                store.notifyListeners(bindings)
                            }
                            return lookupResume(receipt)
                        }
                    }
                }
            }
        }
        return UnprovenStatus
    }

    /**
     * Always validates, so this path never resets the stored entry or falls back to the by-hash
     * store after a drop.
     */
    fun restoreResumeData(receipt: ReaderContext, fileStorage: file_storage?, saveDir: File, files: ArrayList<DeclaredFile>): TorrentAdder =
        loadResumeData(receipt, fileStorage, saveDir, files, true)

    /** Fallback resume from the by-hash store, with [UnprovenStatus] when absent. */
    fun lookupResume(receipt: ReaderContext): TorrentAdder {
        // The by-hash read runs inside the sidecar's readLocked block.
        val settings = store.sidecars.readLocked(receipt) { store.readByHash(receipt) }
        if (settings != null) {
            return SettingsAdapter(settings)
        }
        return UnprovenStatus
    }
}
