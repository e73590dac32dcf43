/*
 * The disk as one background download sees it: how many bytes the cache budget and the free space
 * still allow, room made by dropping cached bytes, the bytes that could be dropped, and the
 * confirmation that a downloaded range is on disk. TorrentDownloadService calls these through its
 * readDiskState, makeRoom, estimateReclaimableBytes and confirmFile helpers, which log failures, and
 * closes the monitor when its download is replaced or the service ends. The torrent engine gives
 * one for the torrent it downloads.
 */
package torrent

import app.cache3.DiskState
import java.io.Closeable
import monitor.DownloadedFile

internal interface DiskStateMonitor : Closeable {
    suspend fun readState(): DiskState

    suspend fun makeRoom(bytes: Long)

    suspend fun reclaimableBytes(): Long

    suspend fun confirm(file: DownloadedFile): Boolean
}
