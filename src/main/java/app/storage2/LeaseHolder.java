/*
 * Wraps a LeaseHandle as a DirectoryAccess and exposes the held lease publicly.
 */
package app.storage2;

/** Directory access backed by a held lease. */
public final class LeaseHolder implements DirectoryAccess {
    public final LeaseHandle lease;

    public LeaseHolder(LeaseHandle lease) {
        this.lease = lease;
    }
}
