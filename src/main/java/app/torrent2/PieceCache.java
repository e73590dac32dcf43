/*
 * Holds a piece cache whose size comes from a fixed count.
 */
package app.torrent2;

public final class PieceCache {
    public static final PieceCacheCompanion Companion = new PieceCacheCompanion();

    public final int capacity;
    public final kotlin.collections.ArrayDeque cache;

    public PieceCache() {
        // Integer division gives 10249 / 250 = 40, so capacity is 40 and the e9.k_2 is built with
        // 41.
        int count = (int) (10249L / 250L);

        this.capacity = count < 1 ? 1 : count;
        this.cache = new kotlin.collections.ArrayDeque(this.capacity + 1);
    }

    /** How many of the cached entries are held under [key] (TorrentActionSwitch case 17). */
    public int stats(Object key) {
        int count = 0;
        synchronized (cache) {
            for (Object entry : cache) {
                if (java.util.Objects.equals(entry, key)) {
                    count++;
                }
            }
        }
        return count;
    }
}
