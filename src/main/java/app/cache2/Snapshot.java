/*
 * Value pairing a generation number with a map of save paths. equals, hashCode and toString all
 * use both fields, so two snapshots are equal only when the generations match and the maps hold
 * the same entries.
 */
package app.cache2;

import java.util.LinkedHashMap;

public final class Snapshot {
    public final long generation;
    public final LinkedHashMap savePaths;

    public Snapshot(long generation, LinkedHashMap savePaths) {
        this.generation = generation;
        this.savePaths = savePaths;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other instanceof Snapshot) && this.generation == ((Snapshot) other).generation && this.savePaths.equals(((Snapshot) other).savePaths)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, generation 1 with an empty map hashes to 1 * 31 + 0 = 31.
        return (Long.hashCode(this.generation) * 31) + this.savePaths.hashCode();
    }

    @Override
    public final String toString() {
        return "Snapshot(generation=" + this.generation + ", savePaths=" + this.savePaths + ')';
    }
}
