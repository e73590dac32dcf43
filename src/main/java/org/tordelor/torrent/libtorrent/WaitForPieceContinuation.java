/*
 * Resumes TorrentSession4.waitForPiece. It stores the outcome in value rather than result, sets
 * the top bit of resumeLabel, and calls waitForPiece with offset 0 and itself as the continuation.
 */
package org.tordelor.torrent.libtorrent;

public final class WaitForPieceContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long offset;
    public TorrentSession service;

    public final TorrentSession owner;
    public int resumeLabel;
    public Object result;
    public Object value;

    public WaitForPieceContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.value = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.owner.waitForPiece(0L, this);
    }
}
