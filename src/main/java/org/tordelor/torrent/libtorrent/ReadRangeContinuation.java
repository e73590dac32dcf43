/*
 * Holds the locals of PieceWriter.run (writer, range list and current offset) across suspensions;
 * on resume it stores the value, sets bit 31 of state and calls run again with this object.
 */
package org.tordelor.torrent.libtorrent;

import java.util.List;

public final class ReadRangeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PieceWriter writer;
    public List ranges;
    public long offset;
    public Object value;
    public int state;
    public final PieceWriter owner;

    public ReadRangeContinuation(PieceWriter pieceWriter, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = pieceWriter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.run(this);
    }
}
