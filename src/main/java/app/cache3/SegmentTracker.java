/*
 * Tracks reading positions as a small list of contiguous segments, so it can report which segment
 * ends have been reached. update attaches each position to the furthest segment it extends within
 * capacity bytes, or opens a new one, and keeps a running total of forward advance. When the list
 * grows past four, it evicts the least-advanced segment other than the current one. getSeekable
 * summarizes the list into a ByteSpan2, and both methods lock the instance, so one never sees the
 * other half done.
 */
package app.cache3;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.tordelor.torrent.libtorrent.LambdaDispatcher;

public final class SegmentTracker {

    public static final SegmentTrackerCompanion Companion = new SegmentTrackerCompanion();

    public Segment current;
    public boolean hasCurrent;
    public long totalAdvance;
    public long updates;
    public Long lastUpdateMs;
    public final int capacity;
    public final ArrayList<Segment> segments;
    public long lastPosition;

    public SegmentTracker(int capacity) {
        this.capacity = capacity;
        this.segments = new ArrayList<>();
        // -1 stands for no position recorded yet; getSeekable returns it as the start until the
        // first update.
        this.lastPosition = -1L;
    }

    /** Records a position; a jump beyond [capacity] starts a new segment, credit counting only forward advance. */
    public synchronized void update(long position, long nowMs, boolean isSeeking) {
        updates += 1L;
        lastPosition = position;

        final List<Segment> candidates = new ArrayList<Segment>();
        final ArrayList<Segment> source = segments;
        for (Segment it : source) {
            // A position extends a segment only when it lies 0 to capacity bytes past that
            // segment's end; with capacity 100 and end 500, positions 500 to 600 match, while any
            // position behind the end starts a new segment.
            if (0L <= position - it.end && position - it.end <= capacity) {
                candidates.add(it);
            }
        }
        // Furthest-reaching candidate; the first one wins on ties.
        Segment best = null;
        for (Segment it : candidates) {
            if (best == null || best.end < it.end) {
                best = it;
            }
        }

        final Long timeout = lastUpdateMs;
        // A mark older than 2000 ms is cleared first, so only a recent mark makes an unmatched
        // position clear every segment below.
        if (timeout != null && nowMs - timeout > 2000L) {
            lastUpdateMs = null;
        }

        final Segment newCurrent;
        if (best != null) {
            // Only the gap past the old end counts: end 500 and position 560 add 60 to the running
            // total.
            totalAdvance += position - best.end;
            best.end = position;
            best.cumulativeAdvance = totalAdvance;
            newCurrent = best;
        } else {
            if (lastUpdateMs != null) {
                segments.clear();
                lastUpdateMs = null;
            }
            // While seeking, no segment is opened and current becomes null, but hasCurrent keeps
            // its old value, since this class never sets it back to false.
            if (!isSeeking) {
                final Segment fresh = new Segment(position, position, totalAdvance);
                segments.add(fresh);
                newCurrent = fresh;
            } else {
                newCurrent = null;
            }
        }

        current = newCurrent;
        if (newCurrent != null) {
            hasCurrent = true;
        }

        CollectionsKt.removeAll(segments, (kotlin.jvm.functions.Function1) new LambdaDispatcher(17, this));

        // The current segment is excluded from eviction, so the segment this call just extended or
        // created always survives.
        if (segments.size() > 4) {
            final List<Segment> others = new ArrayList<Segment>();
            final ArrayList<Segment> source2 = segments;
            for (Segment it : source2) {
                if (it != current) {
                    others.add(it);
                }
            }
            // Evict the segment with the least cumulative advance; the first one wins on ties.
            final Iterator<Segment> iterator = others.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            Segment drop = iterator.next();
            while (iterator.hasNext()) {
                final Segment it = iterator.next();
                if (drop.cumulativeAdvance > it.cumulativeAdvance) {
                    drop = it;
                }
            }
            segments.remove(drop);
        }
    }

    /** Last position, the lowest end among the current or large segments, and the segment ends beyond it. */
    public synchronized ByteSpan2 getSeekable() {
        final List<Segment> useful = new ArrayList<Segment>();
        final ArrayList<Segment> source = segments;
        for (Segment it : source) {
            // A segment counts here when it is current or spans at least 1048576 bytes.
            if (it == current || it.end - it.start >= 1048576L) {
                useful.add(it);
            }
        }
        Long currentEnd = null;
        for (Segment it : useful) {
            if (currentEnd == null || currentEnd > it.end) {
                currentEnd = it.end;
            }
        }
        // With no qualifying segment, the end falls back to the last recorded position.
        final long effectiveCurrentEnd = currentEnd != null ? currentEnd : lastPosition;

        final long mainStart = lastPosition;

        final List<Long> others = new ArrayList<Long>();
        final ArrayList<Segment> source2 = segments;
        for (Iterator<Segment> it = source2.iterator(); it.hasNext(); ) {
            final Segment item = it.next();
            final Long end = item.end;
            // All segments are scanned here, not only the qualifying ones, so short segments still
            // report ends beyond the effective end.
            if (end > effectiveCurrentEnd) {
                others.add(end);
            }
        }
        final boolean mainContinuous = hasCurrent;
        return new ByteSpan2(mainStart, effectiveCurrentEnd, mainContinuous, others);
    }
}
