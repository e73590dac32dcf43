/*
 * Tracks completed request timings in a ring of 32 buckets of 100 ms each and reports slow
 * stretches. recordSample may run on several threads: it books each sample into the bucket of its
 * completion time, or reports it alone through onSample if it lasts windowNanos or more. The
 * window totals are plain fields, so updateWindow, together with advanceBuckets and emitWindow,
 * needs one caller at a time. updateWindow opens a window when the last second looks slow and
 * emits it once it no longer does. tryAcquireSlot marks in-flight requests, which recordSample
 * later frees.
 */
package org.tordelor.torrent.libtorrent;

import java.util.concurrent.atomic.AtomicLongArray;

public final class ThroughputTracker {
    private static final int BUCKETS = 32;
    private static final TorrentUtils Companion = new TorrentUtils();
    private static final int IN_FLIGHT_SLOTS = 8;
    public long bytesCount;
    public long bytesDownload;
    public long bytesExtra;
    public long bytesPayload;
    public long bytesTotal;
    public final AtomicLongArray bucketBytes = new AtomicLongArray(BUCKETS);
    public final AtomicLongArray bucketCounts = new AtomicLongArray(BUCKETS);
    public final AtomicLongArray bucketDurations = new AtomicLongArray(BUCKETS);
    public final AtomicLongArray bucketExtras = new AtomicLongArray(BUCKETS);
    public final AtomicLongArray bucketPayloads = new AtomicLongArray(BUCKETS);
    // Bucket number each slot currently holds; -1 is unused, -2 marks a slot being reset.
    public final AtomicLongArray bucketStamps = new AtomicLongArray(BUCKETS);
    public final AtomicLongArray inFlightSlots = new AtomicLongArray(IN_FLIGHT_SLOTS);
    public final LatencyHistogram latencyHist = new LatencyHistogram();
    public final LatencyHistogram extraHist = new LatencyHistogram();
    public long lastBucket = -1;
    public final TorrentActionSwitch limiter;
    public final long minBytes;
    public final SessionCallback onSample;
    public final SessionCallback onWindow;
    public volatile long pendingWindow = -1;
    public final long windowNanos;
    public long windowStart = -1;

    public ThroughputTracker(long windowNanos, long minBytes, SessionCallback sessionCallback, SessionCallback sessionCallback2, TorrentActionSwitch torrentActionSwitch) {
        this.windowNanos = windowNanos;
        this.minBytes = minBytes;
        this.onSample = sessionCallback;
        this.onWindow = sessionCallback2;
        this.limiter = torrentActionSwitch;
        // Starting every stamp at -1 keeps a fresh slot from matching any non-negative bucket
        // number.
        for (int i = 0; i < 32; i++) {
            this.bucketStamps.set(i, -1);
        }
    }

    /**
     * Visits buckets lastBucket+1 through upTo, adding a slot only if its stamp still names that
     * bucket and not a later lap. Targets follow the code, not the names: bytesPayload takes
     * bucketCounts, bytesCount takes bucketBytes, bytesDownload takes bucketDurations, bytesExtra
     * takes bucketPayloads, and bytesTotal takes bucketExtras.
     */
    public final void advanceBuckets(long upTo) {
        long bucket = this.lastBucket + 1;
        if (bucket <= upTo) {
            while (true) {
                int i = (int) (bucket % 32);
                if (this.bucketStamps.get(i) == bucket) {
                    this.bytesPayload += this.bucketCounts.get(i);
                    this.bytesCount += this.bucketBytes.get(i);
                    this.bytesDownload += this.bucketDurations.get(i);
                    this.bytesExtra += this.bucketPayloads.get(i);
                    this.bytesTotal += this.bucketExtras.get(i);
                }
                if (bucket == upTo) {
                    break;
                } else {
                    bucket++;
                }
            }
        }
        this.lastBucket = upTo;
    }

    public final void emitWindow(long now) {
        this.onWindow.invoke(new SlowEpisode(this.windowStart, now - this.windowStart, this.bytesPayload, this.bytesCount, this.bytesDownload, this.bytesExtra, this.bytesTotal));
        this.windowStart = -1;
        this.pendingWindow = -1;
    }

    public final void updateWindow(long now) {
        // Buckets span 100 ms each; the last 10 buckets form the observed second.
        long currentBucket = now / 100000000L;
        long bytesSum = 0;
        long durationSum = 0;
        for (int i = 0; i < 32; i++) {
            long stamp = this.bucketStamps.get(i);
            // Counts only slots stamped within the ten buckets ending at currentBucket, for
            // example stamps 48 to 57 when currentBucket is 57.
            if (currentBucket - ((long) 10) + 1 <= stamp && stamp <= currentBucket) {
                durationSum += this.bucketDurations.get(i);
                bytesSum += this.bucketBytes.get(i);
            }
        }
        Long limit = this.limiter.getTorrent().estimateInterval();
        // Slow needs durationSum to reach minBytes, and the rate in bytes per second of duration
        // must fall under the estimate, or there must be no estimate. For example, 500000 bytes
        // over 2e9 ns gives 250000, which is slow against a limit of 300000.
        boolean slow = durationSum >= this.minBytes && (limit == null || (bytesSum * 1_000_000_000) / durationSum < limit.longValue());
        boolean active = this.windowStart >= 0;
        if (!active && slow) {
            // Backdates the window one second and sets lastBucket ten buckets back, so the next
            // advance starts at the first observed bucket.
            this.windowStart = now - 1_000_000_000;
            this.pendingWindow = this.windowStart;
            this.lastBucket = currentBucket - ((long) 10);
            this.bytesTotal = 0;
            this.bytesExtra = 0;
            this.bytesDownload = 0;
            this.bytesCount = 0;
            this.bytesPayload = 0;
        }
        if (this.windowStart < 0) {
            return;
        }
        if (!active || slow) {
            // While slow, stop short of the current bucket, which may still be filling; on
            // recovery, include it and emit the window.
            advanceBuckets(currentBucket - 1);
        } else {
            advanceBuckets(currentBucket);
            emitWindow(now);
        }
    }

    public final void recordSample(int slot, long startNanos, long firstNanos, long secondNanos, long thirdNanos, int bytes, int extra, int tag) {
        if (slot >= 0) {
            this.inFlightSlots.set(slot, 0);
        }
        long total = firstNanos + secondNanos + thirdNanos;
        this.latencyHist.record(total / 1000);
        // A sample lasting windowNanos or more is reported alone and never enters a bucket.
        if (total >= this.windowNanos) {
            this.onSample.invoke(new Stall(startNanos, firstNanos, secondNanos, thirdNanos, tag, bytes, extra));
            return;
        }
        long bucket = (startNanos + total) / 100000000L;
        int index = (int) (bucket % 32);
        while (true) {
            long stamp = this.bucketStamps.get(index);
            if (stamp == bucket) {
                break;
            }
            // Swapping the stamp to -2 claims the slot; other threads spin until the new bucket
            // number is published, which happens after the counters are zeroed.
            if (stamp != -2 && this.bucketStamps.compareAndSet(index, stamp, -2)) {
                this.bucketDurations.set(index, 0);
                this.bucketPayloads.set(index, 0);
                this.bucketCounts.set(index, 0);
                this.bucketBytes.set(index, 0);
                this.bucketExtras.set(index, 0);
                this.bucketStamps.set(index, bucket);
                break;
            }
        }
        this.bucketDurations.addAndGet(index, total);
        this.bucketPayloads.addAndGet(index, secondNanos);
        this.bucketCounts.incrementAndGet(index);
        this.bucketBytes.addAndGet(index, bytes);
        this.bucketExtras.addAndGet(index, extra);
    }

    public final int tryAcquireSlot(long value) {
        for (int i = 0; i < 8; i++) {
            // Stores at least 1 because 0 marks a free slot; returns -1 when all eight slots are
            // taken.
            long stored = value < 1 ? 1L : value;
            AtomicLongArray atomicLongArray = this.inFlightSlots;
            if (atomicLongArray.compareAndSet(i, 0, stored)) {
                return i;
            }
        }
        return -1;
    }
}
