/*
 * Keeps the state of a suspended TorrentResumeTask.finishIfDone call; on resumption it records the
 * result, sets the sign bit of resumeState and calls finishIfDone again with itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PollResumeContinuation extends ContinuationImpl {
    public TorrentResumeTask task;
    public Object result;
    public int resumeState;
    public final TorrentResumeTask owner;

    public PollResumeContinuation(TorrentResumeTask owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.finishIfDone(this);
    }
}
