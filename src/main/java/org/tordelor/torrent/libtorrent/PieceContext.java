/*
 * Bundles a RangeSession, a piece index and a start time with a fresh waiter queue. It copies the
 * owner's deadline into pieceSize once, at construction, so later changes to that deadline are not
 * seen here.
 */
package org.tordelor.torrent.libtorrent;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PieceContext {
    public final long startTime;
    public final RangeSession session;
    public final int pieceIndex;
    public final long pieceSize;
    public final ConcurrentLinkedQueue waiters;

    public PieceContext(RangeSession session, int pieceIndex, long startTime) {
        this.session = session;
        this.pieceIndex = pieceIndex;
        this.startTime = startTime;
        this.pieceSize = session.getOwner().getDeadline();
        this.waiters = new ConcurrentLinkedQueue();
    }

    public final RangeSession getSession() {
        return this.session;
    }

    public final TorrentTaskState getTorrent() {
        return this.session.getOwner();
    }

    public final long getStartTime() {
        return this.startTime;
    }
}
