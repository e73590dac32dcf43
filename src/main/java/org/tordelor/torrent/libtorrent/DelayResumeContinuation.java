/*
 * Keeps the state of a suspended TorrentResumeTask.delayStop call; on resumption it records the
 * result, sets the sign bit of resumeState and re-enters delayStop with zero and itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelayResumeContinuation extends ContinuationImpl {
    public TorrentResumeTask task;
    public Object result;
    public int resumeState;
    public final TorrentResumeTask owner;

    public DelayResumeContinuation(TorrentResumeTask owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.fetchResumeRecord(0L, this);
    }
}
