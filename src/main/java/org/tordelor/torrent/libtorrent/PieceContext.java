/*
 * Bundles a RangeSession, a piece index and a start time with a fresh DetailsState. It copies the
 * owner's deadline into pieceSize once, at construction, so later changes to that deadline are not
 * seen here.
 */
package org.tordelor.torrent.libtorrent;

import app.tv.details.DetailsState;

public final class PieceContext {
    public final long startTime;
    public final RangeSession session;
    public final int pieceIndex;
    public final long pieceSize;
    public final DetailsState waiters;

    public PieceContext(RangeSession session, int pieceIndex, long startTime) {
        this.session = session;
        this.pieceIndex = pieceIndex;
        this.startTime = startTime;
        this.pieceSize = session.owner.deadline;
        this.waiters = new DetailsState();
    }

    public final RangeSession getSession() {
        return this.session;
    }

    public final TaskState getTorrent() {
        return this.session.owner;
    }

    public final long getStartTime() {
        return this.startTime;
    }
}
