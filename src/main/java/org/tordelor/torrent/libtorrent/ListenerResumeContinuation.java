/*
 * Keeps the state of a suspended TorrentSession.awaitListener call; on resumption it records the
 * result, sets the sign bit of resumeState and calls awaitListener again with the owner, a null
 * argument and itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListenerResumeContinuation extends ContinuationImpl {
    public TorrentSession session;
    public Object result;
    public int resumeState;
    public final TorrentSession owner;

    public ListenerResumeContinuation(TorrentSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return TorrentSession.awaitListener(this.owner, null, this);
    }
}
