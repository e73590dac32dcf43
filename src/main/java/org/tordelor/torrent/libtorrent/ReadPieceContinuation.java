/*
 * Holds the locals of TorrentSession.readPiece (session, descriptor, connection and a pending
 * value) across suspensions; on resume it stores the value, sets bit 31 of state and re-enters
 * readPiece with nulls and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ReadPieceContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession session;
    public qc.x0_2 descriptor;
    public ManagerRegistration connection;
    public Object pending;
    public Object value;
    public int state;
    public final TorrentSession owner;

    public ReadPieceContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.readPiece(null, null, this);
    }
}
