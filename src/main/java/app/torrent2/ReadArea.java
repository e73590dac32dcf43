/*
 * Value pair of a byte offset and the number of bytes ready ahead of it, compared by value.
 */
package app.torrent2;

import text.FormatUtil;
import app.format.LambdaCache;

public final class ReadArea {
    public final long offsetBytes;
    public final long readyAheadBytes;

    public ReadArea(long offsetBytes, long readyAheadBytes) {
        this.offsetBytes = offsetBytes;
        this.readyAheadBytes = readyAheadBytes;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof ReadArea
                && this.offsetBytes == ((ReadArea) other).offsetBytes
                && this.readyAheadBytes == ((ReadArea) other).readyAheadBytes;
    }

    @Override
    public final int hashCode() {
        // Computed as readyAheadBytes + offsetBytes*31, using Long.hashCode on each field, which
        // matches the fields that equals compares.
        return Long.hashCode(this.readyAheadBytes) + Long.hashCode(this.offsetBytes) * 31;
    }

    @Override
    public final String toString() {
        // The output is labelled Area rather than ReadArea. The builder starts with offsetBytes
        // and is finished with readyAheadBytes and the closing parenthesis.
        StringBuilder builder = FormatUtil.startBuilder(this.offsetBytes, "Area(offsetBytes=", ", readyAheadBytes=");
        return LambdaCache.finishWithLong(this.readyAheadBytes, ")", builder);
    }
}
