/*
 * Immutable reading of memory state: a threshold in kilobytes plus lowMemory and lowRam flags,
 * with field-by-field equality, a matching hash and a readable string form.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;

public final class MemoryPressureSnapshot {
    public final long thresholdKb;
    public final boolean lowMemory;
    public final boolean lowRam;

    public MemoryPressureSnapshot(long thresholdKb, boolean lowMemory, boolean lowRam) {
        this.thresholdKb = thresholdKb;
        this.lowMemory = lowMemory;
        this.lowRam = lowRam;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MemoryPressureSnapshot)) {
            return false;
        }
        MemoryPressureSnapshot memoryPressureSnapshot = (MemoryPressureSnapshot)object;
        if (this.thresholdKb != memoryPressureSnapshot.thresholdKb) {
            return false;
        }
        if (this.lowMemory != memoryPressureSnapshot.lowMemory) {
            return false;
        }
        return this.lowRam == memoryPressureSnapshot.lowRam;
    }

    @Override
    public final int hashCode() {
        // Combines the hash of thresholdKb times 31 with lowMemory through HashUtil.hashBoolean,
        // then adds the hash of lowRam, covering the same three fields that equals compares.
        int n = HashUtil.hashBoolean(Long.hashCode(this.thresholdKb) * 31, 31, this.lowMemory);
        return Boolean.hashCode(this.lowRam) + n;
    }

    @Override
    public final String toString() {
        // For example, thresholdKb 512, lowMemory true and lowRam false produce
        // Snapshot(thresholdKb=512, lowMemory=true, lowRam=false).
        StringBuilder stringBuilder = new StringBuilder("Snapshot(thresholdKb=");
        stringBuilder.append(this.thresholdKb);
        stringBuilder.append(", lowMemory=");
        stringBuilder.append(this.lowMemory);
        stringBuilder.append(", lowRam=");
        stringBuilder.append(this.lowRam);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
