/*
 * Continuation for the static TorrentSession4.checkAndCommitPiece: invokeSuspend stores the
 * result, sets the top bit of label, and calls checkAndCommitPiece with the owning session, null,
 * and this object.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.PieceRange;

public final class CheckAndCommitPieceContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession L$0;
    public PieceRange L$1;
    public int label;
    public Object result;
    public final TorrentSession this$0;

    public CheckAndCommitPieceContinuation(final TorrentSession torrentSession4, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.checkAndCommitPiece(null, this);
    }
}
