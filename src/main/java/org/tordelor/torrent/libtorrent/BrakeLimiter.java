/*
 * Synchronized on-off brake that counts how often and how long it was engaged, and while engaged
 * demotes priority changes for pieces in its range. tryBrake and release toggle the state,
 * describe reports the totals, and filterPeers rewrites a change list according to the current
 * state.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.BucketKind;
import app.cache3.PieceRange;
import app.cache3.PiecePriorityChange;
import java.util.ArrayList;
import java.util.List;

public final class BrakeLimiter {
    public static final ResultHolder Companion = new ResultHolder();
    public boolean braked;
    public int brakeEntries;
    public Long brakeStart;
    public long brakeTotal;
    public final PieceRange peers;
    public final long windowMs;

    public BrakeLimiter(PieceRange peers, long windowMs) {
        this.peers = peers;
        this.windowMs = windowMs;
    }

    /**
     * Returns false if not braked; otherwise adds the time elapsed since tryBrake to brakeTotal.
     * tryBrake always sets brakeStart together with braked, so the null check fires only if that
     * pairing is broken.
     */
    public final synchronized boolean release(long now) {
        if (!this.braked) {
            return false;
        }
        this.braked = false;
        Long start = this.brakeStart;
        if (start == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.brakeTotal += now - start.longValue();
        this.brakeStart = null;
        return true;
    }

    public final synchronized boolean tryBrake(BrakeReason sampleState, long now) {
        if (this.braked) {
            return false;
        }
        this.braked = true;
        this.brakeEntries++;
        this.brakeStart = Long.valueOf(now);
        return true;
    }

    public final synchronized String describe(long now) {
        long divisor;
        long total = this.brakeTotal;
        Long start = this.brakeStart;
        // Includes a brake still in progress; for example, brakeTotal 300, braked since 900, now
        // 1000 and windowMs 0 give brakeMs 400 and brakeShare 40%. The divisor is clamped to at
        // least 1.
        long brakeMs = total + (start != null ? now - start.longValue() : 0L);
        long span = now - this.windowMs;
        divisor = span < 1L ? 1L : span;
        return "brakeEntries=" + this.brakeEntries + " brakeMs=" + brakeMs + " brakeShare=" + ((100 * brakeMs) / divisor) + "%";
    }

    public final synchronized FilteredChanges filterPeers(List list, kotlin.jvm.functions.Function1 torrentFunctionRef) {
        if (!this.braked) {
            return new FilteredChanges(list, kotlin.collections.CollectionsKt.emptyList());
        }
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        for (PiecePriorityChange piecePriorityChange : (List<PiecePriorityChange>) list) {
            // While braked, non-Top changes for pieces inside peers become Ignore, and those the
            // callback accepts are also collected in a separate list; all other changes pass
            // through in their original order.
            if (piecePriorityChange.priority != BucketKind.Top && this.peers.contains(piecePriorityChange.piece)) {
                if (((Boolean) torrentFunctionRef.invoke(piecePriorityChange.piece)).booleanValue()) {
                    arrayList.add(Integer.valueOf(piecePriorityChange.piece));
                }
                piecePriorityChange = new PiecePriorityChange(piecePriorityChange.piece, BucketKind.Ignore);
            }
            arrayList2.add(piecePriorityChange);
        }
        return new FilteredChanges(arrayList2, arrayList);
    }
}
