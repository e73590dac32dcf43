/*
 * Holds the locals of PieceWriter.awaitStopReason (writer, candidate list, peer and piece set)
 * across suspensions; on resume it records the value, sets bit 31 of state and re-enters
 * awaitStopReason with null arguments and this object.
 */
package org.tordelor.torrent.libtorrent;

import java.util.List;
import java.util.Set;

public final class PieceSelectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PieceWriter writer;
    public List candidates;
    public app.cache3.ProgressWatchdog peer;
    public Set pieces;
    public Object value;
    public int state;
    public final PieceWriter owner;

    public PieceSelectContinuation(PieceWriter pieceWriter, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = pieceWriter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.awaitStopReason(null, null, this);
    }
}
