/*
 * Resumes TorrentSession4.runUpdateLoop. It stores the incoming outcome, sets the top bit of
 * resumeLabel, and re-enters runUpdateLoop for the owner given at construction, passing itself as
 * the continuation.
 */
package org.tordelor.torrent.libtorrent;

public final class UpdateLoopContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final TorrentSession owner;
    public int resumeLabel;
    public Object result;
    public TorrentSession service;

    public UpdateLoopContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.owner.runUpdateLoop(this);
    }
}
