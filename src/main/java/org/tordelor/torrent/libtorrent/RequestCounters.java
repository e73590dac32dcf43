/*
 * Holds two atomic counters, pending and completed, each starting at zero, which several threads
 * can update without a lock.
 */
package org.tordelor.torrent.libtorrent;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCounters {
    public static final CounterCompanion Companion = new CounterCompanion();
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final AtomicInteger completedCount = new AtomicInteger(0);
}
