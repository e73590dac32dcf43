/*
 * Continuation for TorrentSession4.runSegmentFlush that carries seven object fields and three int
 * fields besides label. invokeSuspend stores the result, sets the top bit of label, and re-enters
 * runSegmentFlush with null and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class SegmentFlushContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession L$0;
    public SegmentRequest L$1;
    public Object L$2;
    public Object L$3;
    public Long L$4;
    public FlushBatch L$5;
    public FlushSlot L$6;
    public int I$0;
    public int I$1;
    public int I$2;
    public int label;
    public Object result;
    public final TorrentSession this$0;

    public SegmentFlushContinuation(final TorrentSession torrentSession4, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runSegmentFlush(null, this);
    }
}
