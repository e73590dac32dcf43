/*
 * Decides how much disk room the background reserve may claim and logs the numbers. It first gets
 * the storage through a lazily created, shared resolver. For storage that is not cut off, and when
 * no move is pending, it frees room by forgetting pieces the pack selects and then releasing them
 * from the pack. After that it recomputes the watermark credit. It returns the live cache size,
 * the new credit, and whether usable space is below the reserve.
 */
package org.tordelor.torrent.libtorrent

import kotlin.math.min
import pieces.PieceMath
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.cache2.StorageSpaceCalculator

/**
 * Works out the disk room left for the background reserve, forgetting cached pieces when more is needed,
 * and logs the outcome.
 */
internal class BackgroundRoomTask(
    private val torrent: TorrentSession,
    private val reserve: Long,
    private val limit: Long?,
    private val margin: Long,
) : () -> BackgroundActivity {
    override fun invoke(): BackgroundActivity {
        val layout = torrent.pieceLayout
        val watermark = torrent.watermark
        val infoHash = torrent.infoHash
        val pieceIndex = torrent.pieceIndex
        val pack = torrent.packTracker
        val diskCache = torrent.diskCache
        val cacheDir = torrent.cacheDir
        val live = diskCache.measureDirectorySize(cacheDir.absolutePath)
        val resolver = torrent.storageResolver
        var storage = resolver.cached
        // Double-checked creation: the value is read again under the resolver's lock, so only one
        // thread creates and stores the storage.
        if (storage == null) {
            synchronized(resolver) {
                storage = resolver.cached
                if (storage == null) {
                    storage = resolver.create()
                    resolver.cached = storage
                }
            }
        }
        if (storage !is CutOffStorage && torrent.pieceIndex.pendingMove == null) {
            val credit = watermark.creditAt(pieceIndex.position()).bytes
            // For example, live 900 with credit 300 counts 600 against the limit.
            val liveBeyondCredit = (live - credit).coerceAtLeast(0L)
            // The policy minimum is subtracted here, so usable can go negative on a nearly full
            // disk.
            val usable = StorageSpaceCalculator.usableSpaceOf(cacheDir) - torrent.diskPolicy().minFreeBytes
            // For example, limit 2000, margin 100 and 600 beyond credit allow 1300. With usable
            // 500 and credit 300, free is min(1300, 800) = 800.
            val allowed = if (limit != null) limit - margin - liveBeyondCredit else Long.MAX_VALUE
            val free = min(allowed.coerceAtLeast(0L), usable + credit)
            val need = PieceMath.neededRoom(layout.pieceLengthBytes, reserve, free)
            val needed = need.neededBytes
            // Pieces are selected only when more room is needed, capped by the piece limit from
            // neededRoom.
            val packPieces = if (needed > 0L) pack.select(needed, need.pieceLimit).pieces else emptyList()
            val forgetResult =
                if (packPieces.isEmpty()) {
                    null
                } else {
                    pieceIndex.forget(packPieces, torrent::diskRetryAllowed) {}
                }
            if (forgetResult != null) {
                // Both forgotten pieces and pieces that were not had leave the pack.
                pack.noteForgotten(forgetResult.forgotten + forgetResult.notHad)
            }
            // The credit is recomputed whenever nothing refused, including when no pieces were
            // selected.
            val newCredit = if (forgetResult?.refusal == null) watermark.creditAt(pieceIndex.position()) else null
            if (newCredit != null) {
                torrent.applyCredit(newCredit)
            }
            val neededBytes = needed.coerceAtLeast(0L)
            val packBytes = packPieces.size.toLong() * layout.pieceLengthBytes
            val message =
                "Background room: infoHash=$infoHash reserve=$reserve live=$live credit=$credit " +
                    "free=$free needed=$neededBytes pack=${packPieces.size}/$packBytes " +
                    "files=${pack.filesOf(packPieces)} forgotten=${forgetResult?.forgotten?.size ?: 0} " +
                    "notHad=${forgetResult?.notHad?.size ?: 0} refusal=${forgetResult?.refusal} " +
                    "packReleasable=${pack.releasableBytes()}"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
            // The last flag is true when usable space falls below the reserve.
            return BackgroundActivity(live, newCredit?.bytes, usable < reserve)
        }
        // Cut-off storage or a pending move reaches here, and only the live size is reported.
        val message = "Background room: infoHash=$infoHash reserve=$reserve live=$live cut=off"
        Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
        return BackgroundActivity(live)
    }
}
