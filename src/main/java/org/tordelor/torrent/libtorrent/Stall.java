/*
 * Immutable record of a stall. It holds four nanosecond longs (start, window, lock-wait and I/O
 * time) and three ints (piece index, byte count and file byte count). Equality compares all seven
 * fields in declaration order, hashing folds the same fields, and toString prints each by name.
 */
package org.tordelor.torrent.libtorrent;

import text.FormatUtil;
import hashing.HashUtil;
import app.util.IntHashUtils;
import app.format.LambdaCache;

public final class Stall {
    public final long startNs;
    public final long windowNs;
    public final long lockWaitNs;
    public final long ioNs;
    public final int piece;
    public final int bytes;
    public final int fileBytes;

    public Stall(long startNs, long windowNs, long lockWaitNs, long ioNs, int piece, int bytes, int fileBytes) {
        this.startNs = startNs;
        this.windowNs = windowNs;
        this.lockWaitNs = lockWaitNs;
        this.ioNs = ioNs;
        this.piece = piece;
        this.bytes = bytes;
        this.fileBytes = fileBytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Stall)) {
            return false;
        } else {
            Stall that = (Stall) other;
            // The long fields are checked before the int fields, and the first difference returns
            // false.
            if (this.startNs != that.startNs) {
                return false;
            } else if (this.windowNs != that.windowNs) {
                return false;
            } else if (this.lockWaitNs != that.lockWaitNs) {
                return false;
            } else if (this.ioNs != that.ioNs) {
                return false;
            } else if (this.piece != that.piece) {
                return false;
            } else if (this.bytes != that.bytes) {
                return false;
            } else {
                return this.fileBytes == that.fileBytes;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Starts at 31 times the startNs hash and folds windowNs, lockWaitNs and ioNs through
        // HashUtil.mixLong with multiplier 31.
        int longHash = HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(Long.hashCode(this.startNs) * 31, 31, this.windowNs),
                31, this.lockWaitNs), 31, this.ioNs);
        // Next folds piece and then bytes through IntHashUtils.combine with multiplier 31 and adds
        // the fileBytes hash last without multiplying, covering every field that equals compares.
        return IntHashUtils.combine(this.bytes, IntHashUtils.combine(this.piece, longHash, 31), 31) + Integer.hashCode(this.fileBytes);
    }

    @Override
    public final String toString() {
        // The helpers receive the labels and values for startNs, lockWaitNs, ioNs and piece; the
        // other fields are appended directly, ending with a closing parenthesis.
        StringBuilder builder = FormatUtil.openWithLong(this.startNs, "Stall(startNs=", ", windowNs=");
        builder.append(this.windowNs);
        FormatUtil.appendLongBetween(builder, ", lockWaitNs=", this.lockWaitNs, ", ioNs=");
        LambdaCache.appendLongInt(builder, this.ioNs, ", piece=", this.piece);
        builder.append(", bytes=");
        builder.append(this.bytes);
        builder.append(", fileBytes=");
        builder.append(this.fileBytes);
        builder.append(")");
        return builder.toString();
    }
}
