/*
 * Decides whether new work may start, from a queue of recent timestamps, a set of active tokens
 * and a time before which nothing may start. ResourceHandle removes tokens from active on close.
 */
package nc;

import kotlin.collections.ArrayDeque;

import f7.w_2;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class RateLimiter {
    public static final DownloadStatus Companion = new DownloadStatus();
    public final w_2 pool;
    public final Object lock = new Object();
    public final ArrayDeque timestamps = new ArrayDeque();
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final LinkedHashSet active = new LinkedHashSet<>();
    /**
     * With Long.MIN_VALUE, the time check in canAcquire passes for any now.
     */
    public long lastTime = Long.MIN_VALUE;

    public RateLimiter() {
        w_2 buffer = new w_2(18);
        this.pool = buffer;
    }

    public final boolean canAcquire(int count, long now) {
        // Allowed only when nothing is active, now has reached lastTime, and queued timestamps
        // plus count plus 2 stay within 15. For example, 10 queued with count 3 gives 15 and
        // passes, while count 4 fails.
        if (this.active.isEmpty() && now >= this.lastTime && (long) this.timestamps.size() + count + 2 <= 15L) {
            return true;
        }
        return false;
    }

    public final void prune(long now) {
        // Drops leading timestamps that are at least 60000 older than now.
        while (true) {
            ArrayDeque queue = this.timestamps;
            if (queue.isEmpty()) {
                return;
            }
            Number previous = (Number) queue.first();
            // Assumes timestamps are queued oldest first, so the first recent one ends the loop.
            if (now - previous.longValue() < 60000) {
                return;
            } else {
                queue.removeFirst();
            }
        }
    }
}
