/*
 * Watches successive RecheckProgress samples. The first sample only records a baseline. Any later
 * change stores the new values, arms the stall check and clears the repeat count. Each identical
 * sample increments the count, and once the check is armed, advance returns false after
 * requiredRepeats repeats. A null sample resets everything.
 */
package app.torrent2;

public final class RecheckTracker {
    private static final RecheckTrackerCompanion Companion = new RecheckTrackerCompanion();
    public int lastChecked = -1;
    public int lastFinished = -1;
    public boolean stalled;
    public int repeatCount;
    public final int requiredRepeats;

    public RecheckTracker(long stallThresholdMs) {
        // Rounds up to whole 250 ms steps: 1000 ms gives 4, 1001 ms gives 5, and 0 or less is
        // raised to 1.
        int count = (int) ((stallThresholdMs + 249L) / 250L);

        this.requiredRepeats = count < 1 ? 1 : count;
    }

    // Returns false once the same progress has repeated too often after a change was seen.
    public final boolean advance(RecheckProgress progress) {
        if (progress == null) {
            this.lastFinished = -1;
            this.lastChecked = -1;
            this.stalled = false;
            this.repeatCount = 0;
            return false;
        }

        int checked = progress.checkedPpm;
        int finished = progress.finishedPieces;

        // A lastFinished of -1 means there is no baseline yet. stalled stays false here, so a
        // sample that never changes is never reported.
        if (this.lastFinished == -1) {
            this.lastChecked = checked;
            this.lastFinished = finished;
            return true;
        }

        if (checked != this.lastChecked || finished != this.lastFinished) {
            this.lastChecked = checked;
            this.lastFinished = finished;
            this.stalled = true;
            this.repeatCount = 0;
            return true;
        }

        int count = ++this.repeatCount;

        // With requiredRepeats 4, the fourth identical sample after a change returns false.
        return !this.stalled || count < this.requiredRepeats;
    }
}
