/*
 * Turns a clock function's choice into a byte offset below a limit, returning null whenever any
 * step fails.
 */
package app.preparation;

import androidx.media3.extractor.SeekMap;
import kotlin.jvm.functions.Function1;

public final class SeekPolicy {
    public final Function1 clock;

    public SeekPolicy(Function1 filterFunction) {
        this.clock = filterFunction;
    }

    public final Long pickOffset(SeekMap bufferCeiling, long limit) {
        if (bufferCeiling != null && bufferCeiling.isSeekable()) {
            // The value -9223372036854775807 is passed through unchanged when g() returns it;
            // otherwise g() is divided by 1000, so 90000000 becomes 90000.
            long durationMs = -9223372036854775807L;
            if (bufferCeiling.getDurationUs() != -9223372036854775807L) {
                durationMs = bufferCeiling.getDurationUs() / 1000;
            }
            Long picked = (Long) this.clock.invoke(Long.valueOf(durationMs));
            if (picked != null) {
                long longValue = picked.longValue();
                // Upper bound keeps the conversion to microseconds from overflowing.
                long maxValue = 9223372036854775L;
                // 9223372036854775 is Long.MAX_VALUE divided by 1000, so the multiplication below
                // cannot exceed the long range; zero and negative picks also yield null.
                if (longValue > 0 && longValue <= maxValue) {
                    long offset = bufferCeiling.getSeekPoints(longValue * 1000).first.position;
                    Long valueOf = Long.valueOf(offset);
                    // Only offsets in [0, limit) are returned. For example, a pick of 5000 queries
                    // e(5000000), and with limit 0 every offset is rejected.
                    if (offset < 0 || offset >= limit) {
                        return null;
                    }
                    return valueOf;
                }
            }
        }
        return null;
    }
}
