/*
 * Acts as the wrapped TorrentSession in every respect except getPieceChannel, which returns a
 * CountingDataSource. Keeps a lazily created per-thread MutablePosition and a shared read counter.
 */
package app.preload

import app.torrent2.PieceChannel
import app.torrent2.TorrentSession
import java.util.concurrent.atomic.AtomicLong

class TrackingSession(
    private val session: TorrentSession,
    dataSource: SessionDataSource,
) : TorrentSession by session {
    val readCounter = AtomicLong()
    private val threadState = ThreadLocal<MutablePosition>()

    fun currentReadState(): MutablePosition =
        threadState.get() ?: MutablePosition().also {
            threadState.set(it)
        }

    override val pieceChannel: PieceChannel
        get() = CountingDataSource(session.pieceChannel, this)
}
