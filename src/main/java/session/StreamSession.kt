/*
 * The streaming side of the per-torrent session (org.tordelor.torrent.libtorrent.TorrentSession):
 * the read-ahead queues and stop points the reader sets, the state the player and the status
 * screens read (layout, selection, pending and memory-window bytes, status flow), the alerts and
 * foreground/rebuffer notes it is given, and close.
 */
package session

import events.StateEvents
import kotlinx.coroutines.flow.StateFlow
import pieces.FileSelection
import pieces.PieceLayout
import pieces.PieceQueues

interface StreamSession {
    val eventScope: StateEvents

    val byteCount: Long

    fun isStreaming(): Boolean

    fun setQueues(queues: PieceQueues)

    fun onStopPointAsync(position: Long, readEnd: Long, stopAt: Long)

    fun onStopPoint(position: Long, readEnd: Long, stopAt: Long)

    fun pendingBytes(): Long

    fun statusFlow(): StateFlow<*>

    fun selection(): FileSelection?

    fun onPieceWritten(piece: Int)

    fun addListener(listener: SessionListener)

    suspend fun awaitStarted()

    fun layout(): PieceLayout

    fun close()

    fun memoryWindowBytes(): Long?

    fun onAlert(event: org.tordelor.torrent.libtorrent.AlertEvent)

    fun markStarted()

    fun info(): SessionInfo

    fun isActive(): Boolean

    fun noteRebuffer()

    fun setLowPriority(enabled: Boolean)

    fun onForeground()

    fun downloadedBytes(): Long?
}
