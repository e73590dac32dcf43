/*
 * Static helper converting a microsecond value to boxed milliseconds.
 */
package app.audio;

public final class TimeUnits {
    /** Converts microseconds to milliseconds, or returns null for the unset time marker. */
    public static Long toMillisOrNull(long j) {
        Long l = Long.valueOf(j);
        if (j == -9223372036854775807L) {
            l = null;
        }
        if (l != null) {
            // Integer division truncates toward zero, so 1999 gives 1 and -1500 gives -1.
            return Long.valueOf(l.longValue() / 1000);
        }
        return null;
    }
}
