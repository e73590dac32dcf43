/*
 * Tracks one preload buffer grant. While the grant is open, reserveBytes enlarges byte requests by
 * the start offset for positions below an effective limit, which is built from the max position,
 * the playback position and the end offset. closeAllowance ends the grant only once and records
 * whether it was accepted. It then logs how far the handover source's allocation runs past the
 * supplied position, and runs the release callback outside the lock. Completion state lives in a
 * CompletableDeferred that isReadyToRelease and releaseIfIdle consult. Most methods synchronize on the
 * instance so the flags change together.
 */
package app.preload;

import android.util.Log;

import kotlin.Unit;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

import kotlin.jvm.functions.Function0;

public final class PreloadBufferAllowance {
    private static final PreloadBufferCompanion Companion = new PreloadBufferCompanion();

    /**
     * Bytes added on top of each capped request while the allowance is open.
     */
    public final long startOffset;

    /**
     * Together with playbackPosition, narrows the limit below maxPosition; if either is null it
     * has no effect.
     */
    public final Long endOffset;

    public final long maxPosition;

    public Long playbackPosition;

    public boolean open;

    public boolean extraStep;

    public boolean finished;

    public boolean accepted;

    public Function0 positionSupplier;

    /**
     * While set, releaseIfIdle does nothing, and closeAllowance measures this source's allocation.
     */
    public PreloadSource handoverAllowance;

    public Function0<Unit> releaseCallback;

    public final CompletableDeferred<Unit> completion;

    public PreloadBufferAllowance(long startOffset, long maxPosition) {
        this(startOffset, maxPosition, null, null);
    }

    public PreloadBufferAllowance(long startOffset, long maxPosition, Long endOffset, Long playbackPosition) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.maxPosition = maxPosition;
        this.playbackPosition = playbackPosition;
        this.open = true;
        // An extra step is expected only when a playback position was given at construction.
        this.extraStep = playbackPosition != null;
        this.positionSupplier = NullSupplier.INSTANCE;
        this.completion = CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
    }

    // Done once completed, or once accepted and any extra step has finished.
    public final synchronized boolean isReadyToRelease() {
        return this.completion.isCompleted() || (this.accepted && (!this.extraStep || this.finished));
    }

    public final synchronized long reserveBytes(long requested, long position) {
        long reserved;
        // Example: a request of 10 MiB with startOffset 100 MiB leaves 54 MiB of room, so the
        // result is 64 MiB. A request of 80 MiB is capped at 64 MiB and gets no extra. A closed
        // allowance, or a position at or past the limit, returns the request unchanged, even above
        // 64 MiB.
        if (this.open && position < getEffectiveLimit()) {
            // Caps the request at 64 MiB and adds the start offset, clamped to the room left under that cap.
            long min = Math.min(requested, 64 * 1024 * 1024L);
            long start = this.startOffset;
            long remaining = (64 * 1024 * 1024) - requested;
            if (remaining < 0) {
                remaining = 0;
            }
            reserved = min + kotlin.ranges.RangesKt.coerceIn(start, 0, remaining);
        } else {
            reserved = requested;
        }
        return reserved;
    }

    public final boolean closeAllowance(boolean accepted) {
        long extraBytes;
        Function0<Unit> callback;
        synchronized (this) {
            // A second close changes nothing and does not run the callback again; it only reports
            // extraStep.
            if (!this.open) {
                return this.extraStep;
            }
            this.open = false;
            this.accepted = accepted;
            Log.i("PreloadBufferAllowance", "Preload buffer allowance closed: accepted=" + accepted + " extraStep=" + this.extraStep);
            if (accepted) {
                // Re-enters the monitor this thread already holds, so it adds no extra exclusion.
                synchronized (this) {
                    PreloadSource source = this.handoverAllowance;
                    extraBytes = 0;
                    if (source != null) {
                        long allocated = source.player.getAllocatedBytes();
                        Long position = (Long) this.positionSupplier.invoke();
                        // Example: allocated 5,000,000 with a supplied position of 3,000,000 gives
                        // 2,000,000. With the default supplier the position counts as 0. A
                        // negative difference is logged as 0, and the value is used only for the
                        // log.
                        long difference = allocated - (position != null ? position.longValue() : 0L);
                        if (difference >= 0) {
                            extraBytes = difference;
                        }
                    }
                }
                Log.i("PreloadBufferAllowance", "Preload buffer retained after handover: extraBytes=" + extraBytes);
            }
            // The callback is read under the lock but invoked after leaving it, so it never runs
            // while this monitor is held.
            callback = this.releaseCallback;
        }
        if (callback != null) {
            callback.invoke();
        }
        return this.extraStep;
    }

    public final synchronized long getEffectiveLimit() {
        long limit;
        Long position = this.playbackPosition;
        if (position == null || this.endOffset == null) {
            limit = this.maxPosition;
        } else {
            // Example: maxPosition 1000, playbackPosition 300 and endOffset 500 give min(1000,
            // 800) = 800.
            limit = Math.min(this.maxPosition, position.longValue() + this.endOffset.longValue());
        }
        return limit;
    }

    public final synchronized void releaseIfIdle() {
        // Only with no handover source attached; the log line appears only when the completion's complete
        // call returns true.
        if (this.handoverAllowance == null && this.completion.complete(Unit.INSTANCE)) {
            Log.i("PreloadBufferAllowance", "Preload buffer allowance released");
        }
    }
}
