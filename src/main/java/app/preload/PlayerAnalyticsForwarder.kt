/*
 * Adapts a LoadControl to the LoadControl interface by swapping each caller's PlayerId for the
 * source id of a per-player SourceHolder before forwarding. Entries are created lazily in a
 * concurrent map by entryFor, so any callback, including ones that return a fixed value, makes
 * sure an entry exists. onPrepared raises an entry's readCount and each onReleased or onStopped
 * lowers it, dropping the entry at zero or below. Loading decisions for the preload player come
 * from its own entry rather than from the delegate.
 */
package app.preload

import androidx.media3.common.Timeline
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import java.util.concurrent.ConcurrentHashMap

class PlayerAnalyticsForwarder(val delegate: LoadControl) : LoadControl {

    val entries = ConcurrentHashMap<PlayerId, SourceHolder>()

    fun entryFor(playerId: PlayerId): SourceHolder =
        entries.computeIfAbsent(playerId) { PlayerSourceEntry(playerId, this).invoke(it) as SourceHolder }

    /**
     * With no entry the block gets the original id and nothing is counted; otherwise it gets the
     * mapped source and the count drops, so two onPrepared calls need two release or stop calls
     * before removal.
     */
    fun withEntry(playerId: PlayerId, block: (PlayerId) -> Unit) {
        val entry = entries[playerId]
        if (entry == null) {
            block(playerId)
            return
        }
        block(entry.source)
        if (--entry.readCount <= 0) {
            // The two-argument remove only drops the mapping if it still points at this entry, so
            // an entry put in its place meanwhile survives.
            entries.remove(playerId, entry)
        }
    }

    /**
     * Copies every field unchanged and swaps only playerId, creating the entry if it is missing.
     */
    fun remapEvent(parameters: LoadControl.Parameters): LoadControl.Parameters = LoadControl.Parameters(
        entryFor(parameters.playerId).source,
        parameters.timeline,
        parameters.mediaPeriodId,
        parameters.playbackPositionUs,
        parameters.bufferedDurationUs,
        parameters.playbackSpeed,
        parameters.playWhenReady,
        parameters.rebuffering,
        parameters.targetLiveOffsetUs,
        parameters.lastRebufferRealtimeMs,
    )

    override fun onTracksSelected(
        parameters: LoadControl.Parameters,
        trackGroups: TrackGroupArray,
        trackSelections: Array<ExoTrackSelection?>,
    ) {
        delegate.onTracksSelected(remapEvent(parameters), trackGroups, trackSelections)
    }

    override fun onPrepared(playerId: PlayerId) {
        val entry = entryFor(playerId)
        delegate.onPrepared(entry.source)
        // The count rises only after the delegate has been notified.
        entry.readCount++
    }

    override fun onReleased(playerId: PlayerId) {
        withEntry(playerId, delegate::onReleased)
    }

    override fun onStopped(playerId: PlayerId) {
        withEntry(playerId, delegate::onStopped)
    }

    fun shouldContinuePreloading(
        playerId: PlayerId,
        timeline: Timeline,
        mediaPeriodId: MediaSource.MediaPeriodId,
        bufferedDurationUs: Long,
    ): Boolean = entryFor(playerId).let { delegate.shouldContinuePreloading(
        timeline, mediaPeriodId, bufferedDurationUs,
    ) }

    // media3 1.8.0 asks without a player id: its preload sources run as PlayerId.UNSET.
    override fun shouldContinuePreloading(
        timeline: Timeline,
        mediaPeriodId: MediaSource.MediaPeriodId,
        bufferedDurationUs: Long,
    ): Boolean = shouldContinuePreloading(PlayerId.UNSET, timeline, mediaPeriodId, bufferedDurationUs)

    override fun retainBackBufferFromKeyframe(playerId: PlayerId): Boolean {
        entryFor(playerId)
        return false
    }

    /**
     * media3 1.8.0 hands every player the wrapped control's one allocator (getAllocator()), so the
     * players' allocations are counted together, in one TrackedAllocator over it.
     */
    fun getAllocator(playerId: PlayerId): Allocator {
        entryFor(playerId)
        return tracked
    }

    private val tracked: TrackedAllocator by lazy { TrackedAllocator(delegate.allocator) }

    override fun getAllocator(): Allocator = tracked

    /** The source id the wrapped control knows [playerId] by. */
    fun remapPlayerId(playerId: PlayerId): PlayerId = entryFor(playerId).source

    override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean =
        delegate.shouldStartPlayback(remapEvent(parameters))

    override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
        val playerId = parameters.playerId
        // The check is by reference against the shared UNSET instance, the id media3 1.8.0 preloads under.
        return if (playerId === PlayerId.UNSET) {
            // The preload player is judged by its own entry, not by the delegate.
            val entry = entryFor(playerId)
            // Loading continues while getLastSeen() is below 67108864 and stops once it reaches
            // that value.
            entry.sink.getLastSeen() < 67108864
        } else {
            delegate.shouldContinueLoading(remapEvent(parameters))
        }
    }

    override fun getBackBufferDurationUs(playerId: PlayerId): Long {
        entryFor(playerId)
        return delegate.backBufferDurationUs
    }
}
