/*
 * Holds the outcome of deciding whether a background download keeps running, with value equality
 * over both fields.
 */
package app.torrent.download;

public final class BackgroundDecision {
    public final boolean keepRunning;
    public final StopReason stopReason;

    public BackgroundDecision(boolean keepRunning, StopReason stopReason) {
        this.keepRunning = keepRunning;
        this.stopReason = stopReason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackgroundDecision)) {
            return false;
        }
        BackgroundDecision backgroundDecision = (BackgroundDecision) obj;
        // stopReason is compared with ==, which is identity for enum constants; two null reasons
        // count as equal.
        return this.keepRunning == backgroundDecision.keepRunning && this.stopReason == backgroundDecision.stopReason;
    }

    @Override
    public final int hashCode() {
        // Uses the 31 * a + b pattern: keepRunning true with a null reason gives 1231 * 31 + 0 =
        // 38161.
        int hashCode = Boolean.hashCode(this.keepRunning) * 31;
        StopReason stopReason = this.stopReason;
        return hashCode + (stopReason == null ? 0 : stopReason.hashCode());
    }

    @Override
    public final String toString() {
        return "BackgroundDecision(keepRunning=" + this.keepRunning + ", stopReason=" + this.stopReason + ')';
    }
}
