/*
 * Immutable value holding a sample count, median, 99th percentile and maximum, built by
 * LatencyHistogram.snapshotAndReset; equals, hashCode and toString all cover the four fields.
 */
package org.tordelor.torrent.libtorrent;

import app.format.LambdaCache;
import hashing.HashUtil;
import text.FormatUtil;

public final class SummaryStats {
    public final long count;
    public final long max;
    public final long p50;
    public final long p99;

    /**
     * Arguments arrive as count, p50, p99, max, which differs from the field declaration order, so
     * callers must pass both percentiles before the maximum.
     */
    public SummaryStats(long count, long p50, long p99, long max) {
        this.count = count;
        this.p50 = p50;
        this.p99 = p99;
        this.max = max;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SummaryStats)) return false;
        SummaryStats that = (SummaryStats) other;
        if (this.count != that.count) return false;
        if (this.p50 != that.p50) return false;
        if (this.p99 != that.p99) return false;
        return this.max == that.max;
    }

    @Override
    public final int hashCode() {
        // Folds count, p50 and p99 through HashUtil.mixLong with factor 31, then adds the hash of
        // max, so it covers the same fields that equals compares.
        return Long.hashCode(this.max)
            + HashUtil.mixLong(
                HashUtil.mixLong(
                    Long.hashCode(this.count) * 31,
                    31,
                    this.p50),
                31,
                this.p99);
    }

    @Override
    public String toString() {
        StringBuilder b = FormatUtil.startWithLong(this.count, "Summary(count=", ", p50=");
        b.append(this.p50);
        FormatUtil.appendLong(b, ", p99=", this.p99, ", max=");
        return LambdaCache.finishWithLong(this.max, ")", b);
    }
}
