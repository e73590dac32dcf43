/*
 * Mutable counters and flags with no logic; every field starts at zero or false.
 */
package app.cache3;

public final class ScanState {
    public long startMs;
    public int pollCount;
    public long lastMs;
    public boolean stalled;
    public boolean evicting;
}
