/*
 * Resumption record for TorrentResumeTask.getResumeOffset: invokeSuspend saves the result, sets
 * label's sign bit and calls getResumeOffset again with offset 0 and itself.
 */
package org.tordelor.torrent.libtorrent;

public final class PollContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final TorrentResumeTask owner;

    public PollContinuation(TorrentResumeTask torrentResumeTask, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentResumeTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getResumeOffset(0L, this);
    }
}
