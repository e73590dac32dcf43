/*
 * Saved frame for the suspending TorrentSession.cacheHandle: stateHolder keeps a TorrentHandle
 * across suspension, label records where it stopped, and invokeSuspend stores the resumed value in
 * result before calling cacheHandle again with this frame.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.TorrentHandle;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HandleCacheContinuation
extends ContinuationImpl {
    public TorrentHandle stateHolder;
    public Object result;
    public int label;
    public final TorrentSession session;

    public HandleCacheContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.cacheHandle(this.session, null, null, this);
    }
}
