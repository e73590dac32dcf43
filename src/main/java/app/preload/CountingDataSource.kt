/*
 * Passes piece-channel calls to the wrapped channel and stamps each readInto with a fresh counter
 * value in the calling thread's read state.
 */
package app.preload

import app.guard.ReferenceGuard
import app.torrent2.PieceChannel

class CountingDataSource(
    delegate: PieceChannel,
    private val tracker: TrackingSession,
) : PieceChannel {
    private val source = delegate

    override fun readInto(position: Long, buffer: ByteArray): Int {
        tracker.currentReadState().position = tracker.readCounter.incrementAndGet()
        // With a guard handler set, the read fails after stamping and before reaching the channel.
        if (ReferenceGuard.handler.get() != null) {
            throw ClassCastException()
        }
        return source.readInto(position, buffer)
    }

    override fun sync() {
        source.sync()
    }

    override fun close() {
        source.close()
    }
}
