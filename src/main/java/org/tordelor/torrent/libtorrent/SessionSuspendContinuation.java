/*
 * Holds the locals of TorrentSession4.prepareTorrent across suspensions; on resume it records the
 * value, sets bit 31 of state (for example 1 becomes 0x80000001) and calls prepareTorrent again
 * with this object.
 */
package org.tordelor.torrent.libtorrent;

public final class SessionSuspendContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int state;
    public Object result;
    public TorrentSession session;
    public final TorrentSession owner;

    public SessionSuspendContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.prepareTorrent(this);
    }
}
