/*
 * Tracks one lease on a DirectoryEntry and decrements the entry's leaseCount when closed, which
 * lets it work in try-with-resources.
 */
package app.storage2;

/** Lease on a {@link DirectoryEntry}; closing it gives the lease back. */
public final class LeaseHandle implements AutoCloseable {
    public final DirectoryEntry pool;
    /** Flipped to `false` on release. */
    public boolean active;

    public LeaseHandle(DirectoryEntry pool) {
        this.pool = pool;
        this.active = true;
    }

    /** Releases the lease. Idempotent. */
    @Override
    public final void close() {
        // Locking the entry makes the check of active and the decrement atomic, so repeated or
        // concurrent closes decrement leaseCount at most once.
        synchronized (pool) {
            if (active) {
                pool.leaseCount--;
            }
            active = false;
        }
    }
}
