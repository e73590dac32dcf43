/*
 * Releases a resource when closed, so it fits try-with-resources. The kind chosen at construction
 * decides what owner and token are: kind 0 removes the token from a RateLimiter's active set, and
 * any other kind returns the token as a RangeSession to a ResumeStore.
 */
package nc;

import org.tordelor.torrent.libtorrent.RangeSession;
import org.tordelor.torrent.libtorrent.ResumeStore;

public final class ResourceHandle implements AutoCloseable {
    public final int kind;
    public final Object owner;
    public final Object token;

    public ResourceHandle(Object owner, int kind, Object token) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void close() {
        // kind 0: owner is a RateLimiter; otherwise a ResumeStore.
        switch (this.kind) {
            case 0:
                // Removal holds the limiter's own lock object, the same one its other users
                // synchronize on.
                synchronized (((RateLimiter) this.owner).lock) {
                    ((RateLimiter) this.owner).active.remove(token);
                }
                return;
            default:
                final ResumeStore resumeStore = (ResumeStore) this.owner;
                final RangeSession rangeSession = (RangeSession) token;
                // The cast requires a non-zero kind to be paired with a RangeSession token, or
                // close throws ClassCastException.
                resumeStore.release(rangeSession);
        }
    }
}
