/*
 * Keeps a holder for a suspended TorrentSession4.holdStatus call; on resumption it records the
 * result, sets the sign bit of resumeState and calls holdStatus again with itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StatusResumeContinuation extends ContinuationImpl {
    public kotlinx.coroutines.Deferred holder;
    public Object result;
    public int resumeState;
    public final TorrentSession owner;

    public StatusResumeContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.holdStatus(this);
    }
}
