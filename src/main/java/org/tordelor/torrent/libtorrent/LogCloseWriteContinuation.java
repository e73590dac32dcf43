/*
 * Resumes logDiskWrittenOnClose (TorrentSession.kt). It stores the incoming outcome, sets the top bit of
 * resumeLabel, and re-enters it for the owner given at construction, passing itself as
 * the continuation.
 */
package org.tordelor.torrent.libtorrent;

public final class LogCloseWriteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public TorrentSession service;

    public final TorrentSession owner;
    public int resumeLabel;

    public LogCloseWriteContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return TorrentSessionKt.logDiskWrittenOnClose(this.owner, this);
    }
}
