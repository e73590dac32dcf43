/*
 * Holds two resume-time jobs chosen by variant, with every input stored untyped and cast back in
 * invoke. Variant 0 adds a torrent from a signed ticket and returns the resulting TorrentHandle.
 * Variant 1 checks a resume file's have-pieces claims through a cached sidecar lookup. It then
 * clears every piece reported missing from the resume bitfield, logs how the claims were judged
 * and returns the ResumeReceipt.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import java.io.File
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.navigation.ResumeFileLambda
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.file_storage
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.torrent2.PlaybackSession
import app.player.TorrentAdds
import app.storage2.ReaderContext
import app.cache3.ByteSpan
import session.TorrentAddRequest

class ResumeCheckTask(
    val source: Any?,
    val receipt: Any?,
    val pieces: Any?,
    val params: Any?,
    val files: Any?,
    val saveDir: Any?,
    val holeList: Serializable?,
    val variant: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (variant) {
            0 -> {
                val handleSource = source as TorrentHandleSource
                val magnetLink = receipt as AddTorrentParams
                val sessionManager = pieces as SessionManager
                val adder = params as TorrentAdder
                val session = files as TorrentSession
                val measured = saveDir as MeasuredDecision
                val holder = holeList as Ref.ObjectRef<*>
                // A missing handler fails here, before the backend is flushed or any add is
                // attempted.
                val ticket = (handleSource as SignedPeerRequest).handler
                    ?: throw IllegalStateException("Required value was null.")
                session.pieceFlusher.flush()
                val attempt = TorrentAddRequest(magnetLink, sessionManager, adder, CloseTaskAction(session, ticket, 2), ForwardingHandler(session, ticket, 11))
                // The attempt collects its result during this call; a null result throws below, so
                // callers always get either a non-null handle or an exception.
                TorrentAdds.addTorrent(attempt, ticket, measured.skip, PlaybackSession.Memory)
                attempt.handle ?: throw IllegalStateException("Required value was null.")
            }
            else -> {
                val loader = source as ResumeLoader
                val reader = receipt as ReaderContext
                val store = pieces as ByteArray
                val params = this.params as add_torrent_params
                val storage = files as file_storage
                val saveDir = this.saveDir as File
                val pieceCount = holeList as ArrayList<*>
                val startNs = System.nanoTime()
                val cache = loader.store
                val selector: (Any?, Any?) -> Any? = { path, spans -> SparseFileScanner.hasDataInSpans(path as String, spans as List<ByteSpan>) }
                val have = params.get_have_pieces()
                val decode = AddTorrentTask(params, saveDir, pieceCount, selector, storage, have)
                // The receipt is looked up by reader, and on a miss NavContentLambda computes it
                // from the store bytes and AddTorrentTask. A null result becomes an Unanswered
                // receipt with no holes, which leaves the bitfield untouched.
                val decision = cache.sidecars.runWithReceipt(reader, ResumeFileLambda(cache, store, reader, decode, 5)) as ResumeReceipt?
                    ?: ResumeReceipt(emptySet<Int>(), null, ReceiptState.Unanswered, null)
                val verdict = decision.verdict
                val holes = decision.holes
                // pieces found missing are taken out of the resume bitfield
                if (!holes.isEmpty()) {
                    for (index in holes) {
                        have.clear_bit((index as Number).toInt())
                    }
                    // The cleared bitfield is written back to params so the add sees the reduced
                    // set; for example, holes {3, 7} drop bits 3 and 7.
                    params.set_have_pieces(have)
                }
                // Integer division truncates, so 3,900,000 ns elapsed is logged as ms=3.
                val verified = (System.nanoTime() - startNs) / 1_000_000L
                val summary = "infoHash=" + reader.reader.infoHash + " via=" + verdict.name.lowercase(Locale.ROOT) + " holes=" + holes.size + " ms=" + verified
                // Unanswered is the only verdict logged as a warning; every other verdict is
                // logged at Info.
                if (verdict == ReceiptState.Unanswered) {
                    Platform.current().log(LogLevel.Warn, "TorrentEngine", "Resume claims unchecked: " + summary + " path=" + decision.path + " — trusted by length only, checked again on the next open", null)
                } else {
                    Platform.current().log(LogLevel.Info, "TorrentEngine", "Resume claims checked: " + summary, null)
                }
                decision
            }
        }
    }
}
