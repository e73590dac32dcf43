/*
 * Holds the locals of TorrentSession.fetch (session, stream request, descriptor and connection)
 * between suspensions; on resume it stores the value, sets bit 31 of state and calls fetch again
 * with null arguments and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class FetchContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession session;
    public TorrentStreamRequest file;
    public qc.x0_2 descriptor;
    public ManagerRegistration connection;
    public Object value;
    public int state;
    public final TorrentSession owner;

    public FetchContinuation2(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.fetch(null, null, null, this);
    }
}
