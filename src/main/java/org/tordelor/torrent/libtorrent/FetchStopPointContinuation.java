/*
 * Continuation for the static TorrentSession4.fetchStopPoint: invokeSuspend saves the result, sets
 * the top bit of label, and calls fetchStopPoint with the owning session, null, 0L and this
 * object.
 */
package org.tordelor.torrent.libtorrent;

public final class FetchStopPointContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession L$0;
    public int label;
    public Object result;
    public final TorrentSession this$0;

    public FetchStopPointContinuation(final TorrentSession torrentSession4, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.Companion.fetchStopPoint(this.this$0, null, 0L, this);
    }
}
