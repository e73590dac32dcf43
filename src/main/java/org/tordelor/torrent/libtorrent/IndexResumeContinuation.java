/*
 * Keeps an index and session for a suspended TorrentSession4.releaseMemoryPool call; on resumption
 * it records the result, sets the sign bit of resumeState and calls releaseMemoryPool with the
 * owner, zero and itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IndexResumeContinuation extends ContinuationImpl {
    public TorrentSession session;
    public Object result;
    public int resumeState;
    public final TorrentSession owner;
    public int index;

    public IndexResumeContinuation(TorrentSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.releaseMemoryPool(0, this);
    }
}
