/*
 * Non-empty byte range given by an offset and a length; the constructor rejects invalid values,
 * and two spans are equal only when they match exactly.
 */
package app.cache3;

import app.format.LambdaCache;
import text.FormatUtil;

public final class ByteSpan {
    public final long offsetBytes;
    public final long lengthBytes;

    public ByteSpan(long offsetBytes, long lengthBytes) {
        this.offsetBytes = offsetBytes;
        this.lengthBytes = lengthBytes;
        // Offset 0 is allowed, but length must be at least 1. So ByteSpan(0, 0) and ByteSpan(-1,
        // 5) both throw IllegalArgumentException, with both values in the message.
        if (offsetBytes < 0 || lengthBytes <= 0) {
            StringBuilder sb = FormatUtil.startBuilder(offsetBytes, "ByteSpan: offset=", " length=");
            sb.append(lengthBytes);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ByteSpan)) return false;
        ByteSpan span = (ByteSpan) other;
        // Overlapping or adjacent spans are not equal; only the same offset and the same length
        // count.
        if (this.offsetBytes != span.offsetBytes) return false;
        return this.lengthBytes == span.lengthBytes;
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(this.offsetBytes) * 31;
        return Long.hashCode(this.lengthBytes) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = FormatUtil.startBuilder(this.offsetBytes, "ByteSpan(offsetBytes=", ", lengthBytes=");
        return LambdaCache.finishWithLong(this.lengthBytes, ")", sb);
    }
}
