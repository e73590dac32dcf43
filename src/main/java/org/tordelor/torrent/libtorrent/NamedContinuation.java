/*
 * Holds a name for PieceWriter.pauseThenReason across suspensions; on resume it stores the value,
 * sets bit 31 of state and calls pauseThenReason again with null and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class NamedContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String name;
    public Object value;
    public int state;
    public final PieceWriter owner;

    public NamedContinuation(PieceWriter pieceWriter, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = pieceWriter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.pauseThenReason(null, this);
    }
}
