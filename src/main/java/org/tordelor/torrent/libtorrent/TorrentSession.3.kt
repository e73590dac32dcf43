/*
 * Holds one torrent's streaming state and provides companion helpers that read it.
 * isPieceSkippable combines cacheTarget, currentPlan, aheadConfig, the active extent count and
 * pending requests to filter pieces. sumPartialBytes and hasUnfinishedPiece query native
 * libtorrent objects and free them in finally blocks. fetchStopPoint runs a PieceWriter over the
 * tail range and turns failures into FillResult values.
 */
package org.tordelor.torrent.libtorrent

import app.background.StatusSnapshot
import org.libtorrent4j.TorrentHandle
import app.cache3.FileLayout
import app.cache3.HeadTailPlan
import app.cache3.PieceRange
import java.util.concurrent.CancellationException
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent
import org.libtorrent4j.swig.partial_piece_info_vector
import org.libtorrent4j.swig.torrent_handle
import org.tordelor.common.platform.Platform
import nb.LogLevel
import player.toByteVector
import stream.StreamBackend

class TorrentSession : StreamBackend, TorrentSource {

  /**
   * The start time is reused by fetchStopPoint only when this range equals the tail being filled.
   */
  @Volatile var fillStartedAt: Pair<PieceRange, Long>? = null
  @Volatile var currentPlan: PieceRange? = null
  val handle: TorrentHandle
  val infoHash: String
  val pieceLayout: FileLayout
  @Volatile var cacheTarget: HeadTailPlan
  @Volatile var activeExtentCount: Int
  val aheadConfig: AheadConfig

  companion object {
    /**
     * Per-piece filter for the download prioritizer.
     *
     *  - Outside the file's pieces — skip
     *  - In the ahead or tail range — keep
     *  - Before pending requests − active extents, or past the current end — skip
     *  - Otherwise — keep
     */
    fun isPieceSkippable(session: TorrentSession, pieceIdx: Int): Boolean {
      if (pieceIdx < session.pieceLayout.firstPieceIndex()) return true
      if (pieceIdx > session.pieceLayout.lastPieceIndex()) return true
      if (session.cacheTarget.ahead.contains(pieceIdx)) return false
      if (session.cacheTarget.tail?.contains(pieceIdx) == true) return false

      val pending = session.getPendingRequests()
      val active = session.activeExtentCount

      // The end comes from aheadConfig.range when it is set, else from the last piece of
      // currentPlan; with neither, the piece is kept.
      val currentEnd = session.aheadConfig.range?.end
        ?: (session.currentPlan ?: return false).last

      // Negative counts are treated as unknown, so the piece is kept.
      if (pending < 0 || active < 0) return false

      // Long arithmetic avoids Int overflow. For example, with pending 10, active 3 and end 20,
      // piece 5 is skipped, piece 15 is kept and piece 21 is skipped.
      val eagerLockStart = pending.toLong() - active

      return pieceIdx < eagerLockStart || pieceIdx > currentEnd
    }

    fun resetPosition(session: TorrentSession, infoHash: String) =
      session.updateStatus(0L, infoHash)

    // errno values: EINTR, EAGAIN (35 on macOS, 11 elsewhere) or EBUSY
    fun isErrorState(code: Int): Boolean {
      val os = System.getProperty("os.name")
      val errorChecking = if (os == "Mac OS X") 35 else 11
      return code == 4 || code == errorChecking || code == 16
    }

    fun sumPartialBytes(session: TorrentSession, piecesSnapshot: Set<Int>): Long {
      val vec = partial_piece_info_vector()
      return try {
        (session.handle.raw as torrent_handle).get_download_queue(vec)
        var total = 0L
        for (i in 0 until vec.size()) {
          val pp = vec.get(i)
          // Pieces outside the snapshot add nothing, so an empty set gives 0.
          if (pp.getPiece_index() in piecesSnapshot) {
            total += pp.getFinished() + pp.getWriting()
          }
        }
        total
      } finally {
        // The native vector is freed even when the queue query throws.
        vec.delete()
      }
    }

    suspend fun fetchStopPoint(
      session: TorrentSession,
      tail: PieceRange,
      tailPriority: Long,
    ): FillResult {
      val writer = TorrentResumeTask(session, tail, tailPriority)
      // The stop point is one piece length.
      val stopPoint = session.pieceLayout.pieceLengthBytes
      val beginning = session.fillStartedAt
        ?.takeIf { it.first == tail }
        ?.second
      // A function reference is passed, so PieceWriter reads the clock whenever it needs to.
      val stamp = Platform.current()::elapsedRealtime
      val detector = PieceWriter(writer, tail, stopPoint, beginning, stamp)
      return try {
        detector.run()
      } catch (e: CancellationException) {
        // Cancellation yields a "cancelled" result with -1 fields instead of propagating.
        FillResult("cancelled", "close", -1, -1, -1, -1, -1L)
      } catch (e: Exception) {
        // Any other failure is logged with the info hash and reported as a partial write error.
        val msg = "Stop point fill failed: $e infoHash=${session.infoHash}"
        val tag = "TorrentSession"
        val logger = Platform.current()
        logger.log(LogLevel.Warn, tag, msg, null)
        FillResult("partial", "write-error", -1, -1, -1, -1, -1L)
      }
    }

    fun hasUnfinishedPiece(pieceIndex: Int, resumeDataBytes: ByteArray): Boolean {
      val vec = resumeDataBytes.toByteVector()
      val ec = error_code()
      val params = libtorrent.read_resume_data_ex(vec, ec)
      return try {
        // A parse failure returns false, and the outer finally still frees all three native
        // objects.
        if (ec.failed()) return false
        val unfinished = params.get_unfinished_pieces()
        try {
          // A piece missing from the unfinished map counts as not unfinished. Otherwise a single
          // set bit is enough to return true.
          val pieceBits = unfinished[pieceIndex] ?: return false
          (0 until pieceBits.size()).any { pieceBits.get_bit(it) }
        } finally {
          unfinished.delete()
        }
      } finally {
        params.delete()
        ec.delete()
        vec.delete()
      }
    }

    /**
     * Any exception while reading or converting the flags yields null.
     */
    fun toStatusFlags(applyFlags: StatusSnapshot): TorrentFlagsSnapshot? = runCatching {
      TorrentFlagsSnapshot.fromRawFlags(applyFlags.raw.getFlags().to_int())
    }.getOrNull()
  }
}
