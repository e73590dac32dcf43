/*
 * The session statistics SessionManager keeps between polls: six byte counter pairs (HeldBytes,
 * in data) and the time of the last poll. resetStats zeroes each pair and the time when the
 * manager is made and when its session is shut down.
 */
package app.background;

public final class PollTickTracker {

    public final Object data;

    public long lastTime;

    // The int argument is the time of the last poll the tracker starts from.
    public PollTickTracker(int lastTime) {
        HeldBytes[] counters = new HeldBytes[6];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = new HeldBytes(0L, 0L);
        }
        this.data = counters;
        this.lastTime = lastTime;
    }
}
