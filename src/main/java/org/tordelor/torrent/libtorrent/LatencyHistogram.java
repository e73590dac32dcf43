/*
 * Lock-free log-scale histogram: record files each value into one of 128 buckets, two per power of
 * two, and tracks the maximum. snapshotAndReset drains everything into a SummaryStats.
 */
package org.tordelor.torrent.libtorrent;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public final class LatencyHistogram {
    private static final int BUCKETS = 128;
    private static final StallDetectorHolder Companion = new StallDetectorHolder();
    public static final double SQRT2 = Math.sqrt(2.0);
    public final AtomicLongArray buckets = new AtomicLongArray(BUCKETS);
    public final AtomicLong maxValue = new AtomicLong(0);

    public final void record(long value) {
        if (value < 1) {
            value = 1;
        }
        // Values under 1 count as 1. The exponent is floor(log2(value)), so 1000 gets exponent 9;
        // because 1000 is at least 512 times sqrt(2), about 724, it lands in bucket 19.
        int exponent = 63 - Long.numberOfLeadingZeros(value);
        // Two buckets per power of two, split at 2^exponent * sqrt(2).
        int index = (exponent * 2) + (value >= (1L << exponent) * SQRT2 ? 1 : 0);
        int bucket = index > 127 ? 127 : index;
        this.buckets.incrementAndGet(bucket);
        AtomicLong max = this.maxValue;
        for (long current = max.get(); value > current && !max.compareAndSet(current, value); current = max.get()) {
        }
    }

    public final SummaryStats snapshotAndReset() {
        long[] counts = new long[BUCKETS];
        for (int i = 0; i < BUCKETS; i++) {
            counts[i] = this.buckets.getAndSet(i, 0);
        }
        long max = this.maxValue.getAndSet(0);
        long total = 0;
        for (long count : counts) {
            total += count;
        }
        if (total == 0) {
            return null;
        }
        // Percentiles are bucket upper bounds capped at the observed max; returns null when
        // nothing was recorded since the last reset.
        return new SummaryStats(total, Math.min(percentileOf(counts, total, 0.5), max), Math.min(percentileOf(counts, total, 0.99), max), max);
    }

    public static long percentileOf(long[] counts, long total, double quantile) {
        long threshold = (long) Math.ceil(quantile * total);
        long seen = 0;
        int i = 0;
        while (true) {
            if (i >= counts.length) {
                // Long.MIN_VALUE * 2 wraps to 0; for quantiles up to 1, the running count reaches
                // the threshold before the end of the array.
                return Long.MIN_VALUE * 2;
            }
            seen += counts[i];
            if (seen >= threshold) {
                long base = 1L << (i / 2);
                // Returns the bucket's upper bound: even i gives 2^(i/2) times sqrt(2), odd i
                // gives 2^(i/2 + 1), so bucket 19 yields 1024.
                return i % 2 == 0 ? (long) (base * SQRT2) : base * 2;
            }
            i++;
        }
    }
}
