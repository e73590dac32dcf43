/*
 * Continuation for TorrentSession4.pieceStatusFlow: invokeSuspend saves the resumed result, sets
 * the top bit of label, and re-enters pieceStatusFlow with null as the first argument and this
 * object as the continuation.
 */
package org.tordelor.torrent.libtorrent;

import kotlinx.coroutines.sync.Mutex;

public final class PieceStatusFlowContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public SegmentRequest L$1;
    public Mutex L$2;
    public int label;
    public Object result;
    public final TorrentSession this$0;

    public PieceStatusFlowContinuation(final TorrentSession torrentSession4, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.pieceStatusFlow(null, this);
    }
}
