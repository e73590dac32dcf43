/*
 * Holds the locals of the static TorrentSession4.closeAndSave (session, a pending value, four
 * flags and a count) across suspensions; on resume it stores the value in obj, sets bit 31 of
 * label and re-enters closeAndSave with false, false and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ReconcileContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession session;
    public Object pending;
    public boolean flag0;
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public int count;
    public Object obj;
    public int label;
    public final TorrentSession owner;

    public ReconcileContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.obj = obj;
        this.label |= Integer.MIN_VALUE;
        return TorrentSessionKt.closeAndSave(this.owner, false, false, this);
    }
}
