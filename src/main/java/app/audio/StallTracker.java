/*
 * Decides when playback should move to the next index after stalls. It keeps an ordered queue of
 * StallEvent entries, the indexes already left, a switch count and cooldown positions.
 * decideSwitch trims and reads this state, and when a trigger fires it calls recordSwitch, which
 * resets the stall history.
 */
package app.audio;

import fallback.FallbackDecision;
import fallback.FallbackReason;
import fallback.StayOnNode;

import java.util.Iterator;
import java.util.LinkedHashSet;

public final class StallTracker {
    public final kotlin.collections.ArrayDeque stalls = new kotlin.collections.ArrayDeque();
    public final LinkedHashSet switchedIndexes = new LinkedHashSet();
    public long windowStartMs;
    public Long lastRebufferMs;
    public Long pendingSwitch;
    public Long pendingStallStart;
    public Long pendingStallEnd;
    public long nextAllowedPositionMs;
    public boolean hasStarted;
    public int switchCount;
    public int stallCount;
    public int attemptCount;
    public Long lastStallStartMs;

    public StallTracker(HlsFallbackConfig params) {
    }

    public final void clearPendingStall() {
        this.pendingStallStart = null;
        this.pendingStallEnd = null;
    }

    /**
     * Example: i = 2 at j = 40000 returns toIndex 3 and blocks switches until 55000. Clearing the
     * stalls means the next decision starts counting from scratch.
     */
    public final SwitchNode recordSwitch(int i, long j, FallbackReason reason) {
        ++this.switchCount;
        this.switchedIndexes.add(i);
        this.nextAllowedPositionMs = (long) 15000 + j;
        if (reason == FallbackReason.REBUFFER) {
            this.lastRebufferMs = j;
        }
        this.stalls.clear();
        this.pendingSwitch = null;
        this.clearPendingStall();
        return new SwitchNode(i + 1, reason);
    }

    /**
     * j is checked against cooldown positions and stall starts, j2 against stall end times and
     * windowStartMs; i is the current index and i2 the index count; l, when non-null, starts an
     * ongoing stall, and j3 joins the early total.
     */
    public final FallbackDecision decideSwitch(
            long j,
            int i,
            int i2,
            long j2,
            Long l,
            long j3
    ) {
        // Example: j2 = 100000 and j = 90000 give 70000 and 30000, and trimming uses the earlier
        // bound, 30000, so neither window loses events it needs.
        long rebufferWindowStart = j2 - 30000;
        long longStallWindowStart = j - (long) 60000;
        long trimBeforeMs = Math.min(rebufferWindowStart, longStallWindowStart);
        // Within 60000 ms of windowStartMs nothing is trimmed, so the cumulative sum sees every
        // stall.
        boolean withinEarlyWindow = j2 <= this.windowStartMs + (long) 60000;
        kotlin.collections.ArrayDeque stalls = this.stalls;
        if (!withinEarlyWindow) {
            while (!stalls.isEmpty()
                    && ((StallEvent) stalls.first()).endMs < trimBeforeMs) {
                stalls.removeFirst();
            }
        }
        // Example: with i2 = 3, no switch after two switches or when i is already 2.
        if (this.switchCount >= i2 - 1 || i + 1 >= i2) {
            return StayOnNode.INSTANCE;
        }
        // Each index is left at most once.
        if (this.switchedIndexes.contains(i)) {
            return StayOnNode.INSTANCE;
        }
        // Holds off until the 15000 ms grace after the previous switch has passed.
        if (j < this.nextAllowedPositionMs) {
            return StayOnNode.INSTANCE;
        }

        Long lastRebufferMs = this.lastRebufferMs;
        // Also holds off within 60000 ms of the last switch recorded for REBUFFER.
        if (lastRebufferMs != null
                && j - lastRebufferMs < 60000) {
            return StayOnNode.INSTANCE;
        }

        int recentStalls;
        if (stalls != null && stalls.isEmpty()) {
            recentStalls = 0;
        } else {
            Iterator it = stalls.iterator();
            recentStalls = 0;
            while (it.hasNext()) {
                if (((StallEvent) it.next()).endMs >= rebufferWindowStart && ++recentStalls < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
            }
        }
        // An ongoing stall counts as one more, so one recent finished stall plus a current one
        // reaches 2.
        boolean tooManyRebuffers = recentStalls + (l != null ? 1 : 0) >= 2;

        // Only during the early window: total stall time plus the current buffering time.
        boolean cumulativeStall;
        if (withinEarlyWindow) {
            long totalStallMs = 0L;
            Iterator earlyIt = stalls.iterator();
            while (earlyIt.hasNext()) {
                StallEvent stall = (StallEvent) earlyIt.next();
                // Negative lengths are clamped to 0; example: stalls of 3000 and 1500 plus j3 =
                // 1000 sum to 5500, above 5000.
                long stallMs = stall.endMs - stall.startMs;
                if (stallMs < 0L) {
                    stallMs = 0L;
                }
                totalStallMs += stallMs;
            }
            cumulativeStall = totalStallMs + j3 > 5000;
        } else {
            cumulativeStall = false;
        }

        long longStallMs = 0L;
        Iterator it2 = stalls.iterator();
        while (it2.hasNext()) {
            StallEvent stall = (StallEvent) it2.next();
            // Only the part after longStallWindowStart counts: a stall from 25000 to 32000 with
            // window start 30000 adds 2000.
            long overlapMs = stall.endMs - Math.max(stall.startMs, longStallWindowStart);
            if (overlapMs < 0) {
                overlapMs = 0L;
            }
            longStallMs += overlapMs;
        }
        long currentStallMs;
        // An ongoing stall counts from the later of its start and the window start up to j; a
        // start after j adds 0.
        if (l == null || (currentStallMs = j - Math.max(l.longValue(), longStallWindowStart)) < 0L) {
            currentStallMs = 0L;
        }

        if (tooManyRebuffers || cumulativeStall || longStallMs + currentStallMs >= 20000) {
            return this.recordSwitch(i, j, FallbackReason.REBUFFER);
        }
        return StayOnNode.INSTANCE;
    }
}
