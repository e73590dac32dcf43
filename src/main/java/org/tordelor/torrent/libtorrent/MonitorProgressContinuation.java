/*
 * Resumes TorrentSession4.monitorProgress. It stores the outcome in result, sets the top bit of
 * resumeLabel, and calls monitorProgress on the owner with itself as the continuation. The long
 * fields are left for that method to use.
 */
package org.tordelor.torrent.libtorrent;

public final class MonitorProgressContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long endMs;
    public long offset;
    public long pieceCount;
    public TorrentSession service;
    public long startMs;

    public final TorrentSession owner;
    public int resumeLabel;
    public Object result;

    public MonitorProgressContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.owner.monitorProgress(this);
    }
}
