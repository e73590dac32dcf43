/*
 * Resumes TorrentSession.loadRepository. It stores the outcome in data, sets the top bit of
 * resumeLabel2, and calls loadRepository with three null arguments and itself as the continuation,
 * against the session given at construction.
 */
package org.tordelor.torrent.libtorrent;

public final class RepositoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object data;
    public TorrentListener state;
    public TorrentSession service;
    public final TorrentSession repository;
    public int resumeLabel;
    public int resumeLabel2;
    public Object result;

    public RepositoryContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.repository = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.data = outcome;
        this.resumeLabel2 |= Integer.MIN_VALUE;
        return TorrentSession.loadRepository(this.repository, null, null, null, this);
    }
}
