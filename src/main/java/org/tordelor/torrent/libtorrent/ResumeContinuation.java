/*
 * Holds the locals of TorrentSession4.flushJournal (session, SegmentReleaseCell job and force
 * flag) across suspensions; on resume it stores the value, sets bit 31 of state and calls
 * flushJournal again with null, false and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession session;
    public SegmentReleaseCell job;
    public boolean force;
    public int state;
    public Object value;
    public final TorrentSession owner;

    public ResumeContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.confirmJournal$tordelor_tv(null, false, this);
    }
}
