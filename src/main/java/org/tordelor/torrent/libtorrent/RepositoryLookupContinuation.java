/*
 * Resumes TorrentSession.lookupEntry. It stores the outcome in result, sets the top bit of
 * resumeLabel, and calls lookupEntry with null arguments and itself as the continuation. The call
 * goes through repository2, the session fixed at construction, not the mutable repository field.
 */
package org.tordelor.torrent.libtorrent;

public final class RepositoryLookupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String name;
    public kotlinx.coroutines.sync.Mutex resume;
    public TorrentSession repository;
    public final TorrentSession repository2;
    public int resumeLabel;
    public Object result;
    public String path;

    public Long id;

    public RepositoryLookupContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.repository2 = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return TorrentSession.lookupEntry(this.repository2, null, null, null, this);
    }
}
