/*
 * Collects LengthProvider samples and, on each selectTarget call, picks the DiskFailure to bind as
 * the target. selectTarget records time marks from its callers: firstTimeUs when a nonzero piece
 * first appears, and urgentTimeUs on the first urgent call after seenUrgent is set. Each mark
 * takes the time of the call before it. It then looks for failures after those marks and keeps the
 * earliest one. Once a failure is chosen, current is fixed, samples are cleared, record stops
 * adding, and every later selectTarget returns current.
 */
package org.tordelor.torrent.libtorrent;

import app.player.ResumeFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class WaitTracker {
    public static final WaitTrackerCompanion Companion = new WaitTrackerCompanion();
    /**
     * While this is true, any non-urgent selectTarget call sets seenUrgent.
     */
    public boolean firstPassDone;
    public boolean seenUrgent;
    public Long lastTimeUs;
    public Long firstTimeUs;
    /**
     * Piece number captured together with firstTimeUs; collectSince cuts its result at the first
     * TorrentErrorHeard whose error equals this value.
     */
    public int waitingPiece;
    public Long urgentTimeUs;
    /**
     * Null until selectTarget finds a failure, and never reset in this class.
     */
    public BoundClient current;
    /**
     * selectTarget holds this lock for its whole body, including its call to collectSince.
     */
    public final Object lock = new Object();
    public final ArrayList samples = new ArrayList();

    // Keeps samples until a target is chosen; past 32 entries the one with the latest timestamp is dropped.
    public final void record(LengthProvider sample) {
        if (this.current == null) {
            ArrayList list = this.samples;
            list.add(sample);
            // The size cap of 32 is checked after each add, so the list never holds more than 32
            // samples after a call returns.
            if (list.size() > 32) {
                Iterator iterator = list.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                Object latest = iterator.next();
                if (iterator.hasNext()) {
                    long latestTime = ((LengthProvider) latest).length();
                    do {
                        Object candidate = iterator.next();
                        long candidateTime = ((LengthProvider) candidate).length();
                        if (latestTime < candidateTime) {
                            latest = candidate;
                            latestTime = candidateTime;
                        }
                    } while (iterator.hasNext());
                }
                // The strict comparison keeps the first sample on a timestamp tie, and
                // remove(Object) deletes the first element equal to it.
                list.remove(latest);
            }
        }
    }

    /**
     * Returns current once it is set. Otherwise it returns a new BoundClient when a urgent mark
     * exists or collectSince found failures, and null in every other case. That BoundClient can
     * wrap null when the urgent mark exists but no failure qualifies.
     */
    public final BoundClient selectTarget(int piece, long timeUs, boolean urgent) {
        BoundClient boundClient;
        Collection collection;
        Iterable recent;
        Object earliest;
        synchronized (this.lock) {
            BoundClient existing = this.current;
            if (existing != null) {
                return existing;
            }
            Long lastTime = this.lastTimeUs;
            // With no earlier call, previousTimeUs is Long.MIN_VALUE. For example, a first call
            // selectTarget(5, 1000, false) sets firstTimeUs to Long.MIN_VALUE and waitingPiece to
            // 5, so collectSince then accepts every sample.
            long previousTimeUs = Long.MIN_VALUE;
            if (lastTime != null) {
                previousTimeUs = lastTime.longValue();
            }
            this.lastTimeUs = Long.valueOf(timeUs);
            if (this.firstPassDone && !urgent) {
                this.seenUrgent = true;
            }
            // This runs only once, because firstTimeUs stays non-null after it is set, so later
            // pieces never replace waitingPiece.
            if (piece != 0 && this.firstTimeUs == null) {
                this.firstTimeUs = Long.valueOf(previousTimeUs);
                this.waitingPiece = piece;
            }
            // The urgent mark is the previous call's time, so failures heard between the two calls
            // still count.
            if (this.seenUrgent && urgent && this.urgentTimeUs == null) {
                this.urgentTimeUs = Long.valueOf(previousTimeUs);
            }
            // Drop samples older than the latest known reference time.
            kotlin.collections.CollectionsKt.removeAll(this.samples, (kotlin.jvm.functions.Function1) new ResumeFilter(3, ((Number) kotlin.collections.CollectionsKt.maxOrThrow(kotlin.collections.CollectionsKt.listOfNotNull(new Long[]{Long.valueOf(timeUs), this.firstTimeUs, this.urgentTimeUs}))).longValue()));
            // When no first mark exists, collection falls back to e9.v_2.h.
            Number firstTime = this.firstTimeUs;
            if (firstTime != null) {
                collection = collectSince(firstTime.longValue());
            } else {
                collection = null;
            }
            if (collection == null) {
                collection = kotlin.collections.CollectionsKt.emptyList();
            }
            Number urgentTime = this.urgentTimeUs;
            // Failures are taken from the samples that remain after pruning, and each one must
            // have heardAtMs at or after the urgent mark.
            if (urgentTime != null) {
                long sinceUs = urgentTime.longValue();
                ArrayList failures = new ArrayList();
                Iterator it = this.samples.iterator();
                while (it.hasNext()) {
                    Object sample = it.next();
                    if (sample instanceof DiskFailure) {
                        failures.add(sample);
                    }
                }
                ArrayList recentFailures = new ArrayList();
                Iterator it2 = failures.iterator();
                while (it2.hasNext()) {
                    DiskFailure diskFailure = (DiskFailure) it2.next();
                    if (diskFailure.getHeardAtMs() >= sinceUs) {
                        recentFailures.add(diskFailure);
                    }
                }
                recent = recentFailures;
            } else {
                recent = null;
            }
            // Walks what F0 yields for the two groups and keeps the DiskFailure with the smallest
            // heardAtMs; on a tie, the first one seen stays because the test is strict.
            Iterator it3 = kotlin.collections.CollectionsKt.plus(collection, recent == null ? kotlin.collections.CollectionsKt.emptyList() : recent).iterator();
            if (!it3.hasNext()) {
                earliest = null;
            } else {
                earliest = it3.next();
                if (it3.hasNext()) {
                    long earliestTime = ((DiskFailure) earliest).getHeardAtMs();
                    do {
                        Object candidate = it3.next();
                        long candidateTime = ((DiskFailure) candidate).getHeardAtMs();
                        if (earliestTime > candidateTime) {
                            earliest = candidate;
                            earliestTime = candidateTime;
                        }
                    } while (it3.hasNext());
                }
            }
            DiskFailure earliestFailure = (DiskFailure) earliest;
            // Binding clears samples, so any later record call is ignored because current is now
            // non-null.
            if (earliestFailure != null) {
                this.samples.clear();
                this.current = new BoundClient(earliestFailure);
            }
            // The returned BoundClient is a new object, separate from the one stored in current,
            // although both wrap the same failure.
            if (this.urgentTimeUs != null || !collection.isEmpty()) {
                boundClient = new BoundClient(earliestFailure);
            } else {
                boundClient = null;
            }
            return boundClient;
        }
    }

    // Failures recorded since the given time, up to the first error for the waiting piece.
    public final ArrayList collectSince(long sinceUs) {
        // Samples keep their recorded order, and the sinceUs comparison is inclusive.
        ArrayList matching = new ArrayList();
        Iterator it = this.samples.iterator();
        while (it.hasNext()) {
            Object sample = it.next();
            if (((LengthProvider) sample).length() >= sinceUs) {
                matching.add(sample);
            }
        }
        Iterator it2 = matching.iterator();
        // With matching [DiskFailure, TorrentErrorHeard for piece 5, DiskFailure] and waitingPiece
        // 5, index becomes 1. If no such error exists, index ends at -1.
        int index = 0;
        while (true) {
            if (!it2.hasNext()) {
                index = -1;
                break;
            }
            LengthProvider lengthProvider = (LengthProvider) it2.next();
            if ((lengthProvider instanceof TorrentErrorHeard) && ((TorrentErrorHeard) lengthProvider).error == this.waitingPiece) {
                break;
            }
            index++;
        }
        // An index of -1 keeps every matching sample. Only DiskFailure entries survive the filter
        // that follows.
        List head = index >= 0 ? kotlin.collections.CollectionsKt.take(matching, index) : matching;
        ArrayList failures = new ArrayList();
        Iterator it3 = ((Iterable) head).iterator();
        while (it3.hasNext()) {
            Object sample = it3.next();
            if (sample instanceof DiskFailure) {
                failures.add(sample);
            }
        }
        return failures;
    }
}
