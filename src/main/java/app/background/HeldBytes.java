/*
 * Mutable pair of byte counters, pinned and total, filled from the native pool by
 * MemoryStoragePool.heldBytes and zeroed by SessionManager.resetStats.
 */
package app.background;

final public class HeldBytes {
    public long pinned;
    public long total;

    public HeldBytes(long pinned, long total) {
        this.pinned = pinned;
        this.total = total;
    }

    public HeldBytes() {
        pinned = -9223372036854775807L;
        total = -9223372036854775807L;
    }

    // The int argument only selects this overload.
    public HeldBytes(int kind, long pinned, long total) {
        this.pinned = pinned;
        this.total = total;
    }

    /**
     * Grows both counters by the same amount: pinned 10 and total 30 plus 5 gives 15 and 35. Long
     * addition wraps on overflow.
     */
    public void add(long piece) {
        total += piece;
        pinned += piece;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Leaves both counters at the long default of zero.
     */
    public HeldBytes(int kind) {
    }
}
