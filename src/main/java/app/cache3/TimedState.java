/*
 * Immutable record pairing a MarkKey state with a timestamp and byte count; PollSession keeps
 * these in a map keyed by state.
 */
package app.cache3;

public final class TimedState {
    public final long timestampMs;
    public final MarkKey state;
    public final long bytes;

    public TimedState(long timestampMs, MarkKey state, long bytes) {
        this.timestampMs = timestampMs;
        this.state = state;
        this.bytes = bytes;
    }
}
