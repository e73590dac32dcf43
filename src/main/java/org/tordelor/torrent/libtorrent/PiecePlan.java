/*
 * The piece plan TorrentSession.buildPlan returns: the flight it planned around, the pieces to
 * complete in order (missing head pieces first, then queued window pieces), how many start pieces
 * went to onGrant, the protected-piece count, the ready and eligible head counts, the missing
 * count, the plan's job, when it was made, the read-ahead plan (null without one) and the reader
 * targets it was made for.
 */
package org.tordelor.torrent.libtorrent;

import java.util.List;
import kotlinx.coroutines.CompletableJob;
import routing.ReaderTargets;

public final class PiecePlan {
    public final ReadFlight flight;
    public final List<Integer> completionOrder;
    public final int httpRangeSize;
    public final int queued;
    public final int ready;
    public final int eligible;
    public final int missing;
    public final CompletableJob context;
    public final long planTime;
    public final ReadAheadPlan readAhead;
    public final ReaderTargets targets;

    public PiecePlan(ReadFlight flight, List<Integer> completionOrder, int httpRangeSize, int queued, int ready,
                     int eligible, int missing, CompletableJob context, long planTime, ReadAheadPlan readAhead,
                     ReaderTargets targets) {
        this.flight = flight;
        this.completionOrder = completionOrder;
        this.httpRangeSize = httpRangeSize;
        this.queued = queued;
        this.ready = ready;
        this.eligible = eligible;
        this.missing = missing;
        this.context = context;
        this.planTime = planTime;
        this.readAhead = readAhead;
        this.targets = targets;
    }
}
