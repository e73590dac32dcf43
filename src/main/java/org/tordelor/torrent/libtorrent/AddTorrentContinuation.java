/*
 * Holds the locals of the static TorrentSession.addTorrent across suspensions: source, descriptor,
 * connection, key, entry, force flag, index, path and seven untyped temporaries.
 */
package org.tordelor.torrent.libtorrent;

public final class AddTorrentContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession session;
    public TorrentHandleSource source;
    public qc.x0_2 descriptor;
    public ManagerRegistration connection;
    public String key;
    public zc.r_2 entry;
    public boolean force;
    public int index;
    public String path;
    public Object result;
    public int state;
    public Object temp0;
    public Object temp1;
    public Object temp2;
    public Object temp3;
    public Object temp4;
    public Object temp5;
    public Object temp6;
    public final TorrentSession owner;

    public AddTorrentContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing Integer.MIN_VALUE sets only bit 31, so a state of 3 becomes 0x80000003 and the low
        // bits stay readable; addTorrent is then re-entered with nulls, false and this object.
        this.state |= Integer.MIN_VALUE;
        return TorrentSession.addTorrent(this.owner, null, null, null, false, this);
    }
}
