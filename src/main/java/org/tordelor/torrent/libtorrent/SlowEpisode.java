/*
 * Immutable record described by seven longs: a start time and duration in nanoseconds, read and
 * byte counts, a summed time and a summed lock wait in nanoseconds, and a file byte count.
 * Equality compares all seven, hashing folds them in declaration order, and toString prints each
 * by name.
 */
package org.tordelor.torrent.libtorrent;

import text.FormatUtil;
import hashing.HashUtil;

public final class SlowEpisode {
    public final long startNs;
    public final long durationNs;
    public final long reads;
    public final long bytes;
    public final long sumNs;
    public final long lockWaitSumNs;
    public final long fileBytes;

    public SlowEpisode(long startNs, long durationNs, long reads, long bytes, long sumNs, long lockWaitSumNs, long fileBytes) {
        this.startNs = startNs;
        this.durationNs = durationNs;
        this.reads = reads;
        this.bytes = bytes;
        this.sumNs = sumNs;
        this.lockWaitSumNs = lockWaitSumNs;
        this.fileBytes = fileBytes;
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in declaration order, and any difference returns false; two episodes
        // with the same startNs but different durationNs are unequal.
        if (this == other) {
            return true;
        } else if (!(other instanceof SlowEpisode)) {
            return false;
        } else {
            SlowEpisode that = (SlowEpisode) other;
            if (this.startNs != that.startNs) {
                return false;
            } else if (this.durationNs != that.durationNs) {
                return false;
            } else if (this.reads != that.reads) {
                return false;
            } else if (this.bytes != that.bytes) {
                return false;
            } else if (this.sumNs != that.sumNs) {
                return false;
            } else if (this.lockWaitSumNs != that.lockWaitSumNs) {
                return false;
            } else {
                return this.fileBytes == that.fileBytes;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Starts from 31 times the startNs hash and folds durationNs, reads, bytes, sumNs and
        // lockWaitSumNs through HashUtil.mixLong with multiplier 31, innermost first, so the order
        // matches equals.
        int hash = HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(
                Long.hashCode(this.startNs) * 31, 31, this.durationNs), 31, this.reads), 31, this.bytes), 31, this.sumNs),
                31, this.lockWaitSumNs);
        // fileBytes is added last without a further multiply.
        return Long.hashCode(this.fileBytes) + hash;
    }

    @Override
    public final String toString() {
        // The helpers receive the labels and values for startNs, reads and sumNs; the other fields
        // are appended directly between them, ending with fileBytes and a closing parenthesis.
        StringBuilder builder = FormatUtil.openWithLong(this.startNs, "SlowEpisode(startNs=", ", durationNs=");
        builder.append(this.durationNs);
        FormatUtil.appendLongBetween(builder, ", reads=", this.reads, ", bytes=");
        builder.append(this.bytes);
        FormatUtil.appendLongBetween(builder, ", sumNs=", this.sumNs, ", lockWaitSumNs=");
        builder.append(this.lockWaitSumNs);
        builder.append(", fileBytes=");
        builder.append(this.fileBytes);
        builder.append(")");
        return builder.toString();
    }
}
