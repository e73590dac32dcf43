/*
 * Immutable output of one SpeedEstimator step: the window's average speed and the stable verdict,
 * which may be null.
 */
package app.cache3;

/**
 * One judgment step: [speedBytesPerSec] is the current window average,
 * [verdict] the stable verdict so far (null while there is none).
 */
public record SpeedReading(
    long speedBytesPerSec,
    PlaybackWatcher verdict
) {

    @Override
    public String toString() {
        return "Reading(speedBytesPerSec=" + speedBytesPerSec + ", verdict=" + verdict + ")";
    }
}
