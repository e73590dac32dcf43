/*
 * Record of a total byte count and a per-torrent map, with value equality over both: the budget
 * measure of folders that could be measured. The map is the one passed to the constructor, so
 * equals compares its entries.
 */
package app.cache2;

import java.util.Map;

public final class Bytes implements BudgetMeasure {
    public final Map<String, Long> byTorrent;
    public final long totalBytes;

    public Bytes(long totalBytes, Map<String, Long> byTorrent) {
        this.totalBytes = totalBytes;
        this.byTorrent = byTorrent;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other instanceof Bytes) && this.totalBytes == ((Bytes) other).totalBytes && this.byTorrent.equals(((Bytes) other).byTorrent)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, totalBytes 10 with an empty map hashes to 10 * 31 + 0 = 310.
        return (Long.hashCode(this.totalBytes) * 31) + this.byTorrent.hashCode();
    }

    @Override
    public final String toString() {
        return "Bytes(totalBytes=" + this.totalBytes + ", byTorrent=" + this.byTorrent + ')';
    }
}
