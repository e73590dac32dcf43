/*
 * The contract of one owner's torrent session, as its implementor (SessionHandle.kt's
 * TorrentHandle, which forwards to the shared TorrentSession4) overrides it and as the player,
 * preparation and download code call it: the piece channel, storage, layout and counters of the
 * stream, commands that move its read window (seekTo, setRange, setReadAhead), limits, pause and
 * resume, and the suspending waits for readiness and pieces. TorrentSession.java records the same
 * contract in its minified Java form (renamed members, continuation arguments), which a Kotlin
 * implementor with suspend overrides can't implement; this file is the form the code uses.
 */
package app.torrent2

import app.cache3.FileLayout
import app.cache3.PieceRange
import app.cache3.QueueSizes
import app.cache3.ReadResult
import app.download.DownloadSourceKey
import app.download.TransferSession
import app.storage2.TorrentPlacement
import java.io.Closeable

interface TorrentSession : Closeable {
    val size: Long
    val active: Boolean
    val totalBytes: Long
    val remaining: Long
    val isStopped: Boolean
    val tracker: PieceEpoch?
    val pieceChannel: PieceChannel
    val cursor: Long?
    val header: FileLayout
    val storageMode: PlaybackSession?
    val blockCursor: Long?
    val lastActivity: Long?
    val hasName: Boolean

    fun seekTo(position: Long)
    fun addListener(listener: NextEpisodeRequest)
    suspend fun handleMessage(): Long
    fun getOptions(): SessionOptions
    fun announceTo(queues: QueueSizes)
    fun checkHealth()
    suspend fun sendRequests(range: PieceRange)
    fun getSchedule(): TorrentPlacement?
    fun verify()
    suspend fun awaitReady()
    fun getEventSink(): TransferSession?
    fun reset()
    fun flushState()
    fun getCursors(): ReadPositions?
    suspend fun waitForPiece(piece: Long)
    fun setReadAhead(bytes: Long)
    fun setRange(first: Long, last: Long, offset: Long)
    suspend fun addPeer(range: PieceRange): Boolean
    fun getConfig(): DownloadSourceKey?
    fun setEnabled(enabled: Boolean)
    suspend fun fetchPiece()
    fun start2()
    fun hasPiece(index: Int): Boolean
    fun getName(): String
    fun setListener(sample: PlayerSample)
    suspend fun removePeer(range: PieceRange)
    fun openStorage(used: Function0<Unit>): StorageHandle?
    fun clearCache()
    fun pauseTransfers()
    fun resumeTransfers()
    fun compact()
    fun setName(reason: String)
    fun setLimits(downloadLimit: Long, uploadLimit: Long, connectionLimit: Long)
    fun getMetadata(): ReadResult
    fun setPaused(paused: Boolean)
    suspend fun requestPiece()
}
