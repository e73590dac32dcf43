/*
 * The resume-data jobs of the merged NavContentLambda, moved here unchanged so that the torrent
 * engine's resume check can run them while the navigation graph stays out of the build; its
 * selectors 5 and the default branch now hand over to this class. Selector 5 reads a torrent
 * directory's resume file and boot marker back (ResumeCheckTask runs it under the directory
 * cache's receipt), trusting the marker before falling back to a walk of the files; the default
 * writes the resume file and then a boot marker.
 */
package app.navigation

import app.storage2.DeletionKind
import app.storage2.ReaderContext
import app.cache3.HoleSet
import app.cache3.Unanswered as WalkFailure
import app.cache3.ClickHandler as WalkOutcome
import java.io.File
import java.io.IOException
import java.util.Arrays
import org.tordelor.torrent.libtorrent.PieceCheckTask as AddTorrentTask
import org.tordelor.torrent.libtorrent.BootId
import org.tordelor.torrent.libtorrent.LongPlusReference
import org.tordelor.torrent.libtorrent.PendingReceipt
import org.tordelor.torrent.libtorrent.ResumeFileStore
import org.tordelor.torrent.libtorrent.ResumeReceipt as ResumeResult
import org.tordelor.torrent.libtorrent.ReceiptState as ResumeSource
import text.FormatUtil

/** The captures are read in the roles NavContentLambda gives them for the same selector. */
public class ResumeFileLambda(
    @JvmField public val captured0: Any?,
    @JvmField public val captured1: Any?,
    @JvmField public val captured2: Any?,
    @JvmField public val captured3: Any?,
    @JvmField public val selector: Int,
) : (Any?) -> Any? {
    /** A ResumeResult for selector 5, a Boolean success flag for the default branch. */
    override fun invoke(receiver: Any?): Any? = when (selector) {
        5 -> {
            val send = captured0 as ResumeFileStore
            val off = captured1 as ByteArray
            val flushed = captured2 as ReaderContext
            val reason = captured3 as AddTorrentTask
            val absolutePath = receiver as File
            // Every outcome except a successful walk reports no pieces.
            val emptyPieces = emptySet<Int>()
            val marked = ResumeFileStore.readResumeData(absolutePath)
            // Everything below depends on the stored resume bytes equaling off exactly; a missing
            // or different file gives an Unanswered result with no pending receipt and no failed
            // path.
            if (marked != null && Arrays.equals(marked, off)) {
                // Reads the boot marker, ignoring missing, empty or oversized files.
                val markerFile = File(absolutePath, "resume.boot")
                val markerBytes = try {
                    val length = if (markerFile.isFile) markerFile.length() else 0L
                    // Only files from 1 byte up to 4 MiB are read; any other size, or an
                    // IOException, leaves markerBytes null and forces the walk below.
                    if (length > 0L && length <= 4194304L) markerFile.readBytes() else null
                } catch (_: IOException) {
                    null
                }
                val markerTag = if (markerBytes != null) String(markerBytes, Charsets.UTF_8) else null
                // The marker counts only if it and the current boot id both exist and the marker
                // equals the tag recomputed from off and that boot id, which ties the marker to
                // both values.
                val s = send.bootIdProvider() as String?
                if (markerTag != null && s != null && markerTag == BootId.computeTag(off, s)) {
                    // A marker hit skips the walk and yields no pieces, but it does yield a
                    // pending receipt holding the current cached size for flushed, which the write
                    // path later checks.
                    ResumeResult(
                        emptyPieces,
                        PendingReceipt(send, flushed, send.getCachedSize(flushed)),
                        ResumeSource.Marker,
                        null,
                    )
                } else {
                    // reason is invoked only when the marker check fails. A HoleSet supplies the
                    // pieces, a WalkFailure reports its path with no receipt, and any other
                    // outcome throws DownloadException.
                    when (val r = reason.invoke() as WalkOutcome) {
                        is HoleSet -> ResumeResult(
                            r.pieces,
                            PendingReceipt(send, flushed, send.getCachedSize(flushed)),
                            ResumeSource.Walk,
                            null,
                        )
                        is WalkFailure -> ResumeResult(
                            emptyPieces,
                            null,
                            ResumeSource.Unanswered,
                            r.path,
                        )
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            } else {
                ResumeResult(
                    emptyPieces,
                    null,
                    ResumeSource.Unanswered,
                    null,
                )
            }
        }
        else -> {
            // pending is a var because a stale receipt is replaced by null below, which suppresses
            // the boot marker write.
            var pending = captured0 as PendingReceipt?
            val sidecars = captured1 as ResumeFileStore
            val payload = captured2 as ByteArray
            val walk = captured3 as ReaderContext
            val path = receiver as File
            // The receipt is kept only if it came from this store and this reader context and its
            // expiry still equals the current cached size; any mismatch drops it.
            if (pending == null || pending.owner !== sidecars || pending.receipt !== walk || pending.expiry != sidecars.getCachedSize(walk)) {
                pending = null
            }
            var success = false
            // Writes the resume data to a temp file and renames it into place.
            val resumeFile = ResumeFileStore.resumeFileOf(path)
            // An empty payload writes nothing, leaves success false and skips every step that
            // depends on success.
            if (payload.isNotEmpty()) {
                val parentFile = resumeFile.parentFile
                // The payload is written in full to a sibling .tmp file and only then renamed over
                // the resume file; a failed rename or an IOException deletes the temp file.
                val tempFile = File(parentFile, FormatUtil.concat(resumeFile.name, ".tmp"))
                try {
                    parentFile?.mkdirs()
                    tempFile.writeBytes(payload)
                    val renamed = tempFile.renameTo(resumeFile)
                    if (!renamed) {
                        tempFile.delete()
                    }
                    // success is true only when the rename succeeded.
                    success = renamed
                } catch (_: IOException) {
                    tempFile.delete()
                }
            }
            if (success) {
                val directoryCache = sidecars.sidecars
                // checkReceipt may return null, in which case there is no binding to clear.
                val reader = directoryCache.checkReceipt(walk)
                if (reader != null) {
                    // Drops a pending reset entry still owned by this reader.
                    synchronized(reader.pool) {
                        val binding = reader.pool
                        if (binding.receipt === reader) {
                            val entry = binding.deletion
                            if (entry?.entry == DeletionKind.Reset) {
                                binding.deletion = null
                            }
                        }
                    }
                }
                val queues = sidecars.receiptSizes
                val sizeKey = walk
                val storageStrategy = 1L
                val binaryMergeFunction = LongPlusReference.LONG_PLUS
                // The counter for walk is merged with 1, and the result, read as a long, becomes
                // the receipt's new expiry; the !! makes a null merge result throw.
                val newCacheSize = queues.merge(sizeKey, storageStrategy, binaryMergeFunction) as Long

                // Only a receipt that survived the staleness check above gets its expiry updated.
                pending?.expiry = newCacheSize
                val bootId = sidecars.bootIdProvider() as String?
                if (pending != null && bootId != null) {
                    val tag = BootId.computeTag(payload, bootId)
                    val bytes = tag.toByteArray(Charsets.UTF_8)
                    val markerFile = File(path, "resume.boot")
                    if (bytes.isNotEmpty()) {
                        val markerParent = markerFile.parentFile
                        val markerTemp = File(markerParent, FormatUtil.concat(markerFile.name, ".tmp"))
                        try {
                            markerParent?.mkdirs()
                            markerTemp.writeBytes(bytes)
                            if (!markerTemp.renameTo(markerFile)) {
                                markerTemp.delete()
                            }
                        } catch (_: IOException) {
                            markerTemp.delete()
                        }
                    }
                }
            }
            // The result reports only the resume file write, not the marker write.
            success
        }
    }
}
