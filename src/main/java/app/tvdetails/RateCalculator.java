/*
 * Holds optional byte and duration values and a static helper that turns a byte count over elapsed
 * milliseconds into a scaled rate.
 */
package app.tvdetails;

import org.tordelor.torrent.libtorrent.RateCalculatorCompanion;

public final class RateCalculator {
    public static final RateCalculatorCompanion Companion = new RateCalculatorCompanion();
    public Long bytes;
    public Long durationMillis;

    public static Long computeRate(long totalBytes, long elapsedMs, long multiplier) {
        // Negative bytes, or a non-positive elapsed time or multiplier, yield null, which also
        // keeps division by zero out.
        if (totalBytes < 0 || elapsedMs <= 0 || multiplier <= 0) return null;
        // Integer division truncates at each step: 5,000,000 bytes, 2000 ms and multiplier 1000
        // give 5,000,000,000 / 2000 = 2,500,000, then / 1000 = 2500.
        return Long.valueOf(((totalBytes * multiplier) / elapsedMs) / 1000);
    }
}
