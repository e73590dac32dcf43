/*
 * Saved frame for TorrentSession4.applyRegionUpdate, storing only the resumed value and label
 * before re-entering that method with this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation
extends ContinuationImpl {
    public Object result;
    public int label;
    public final TorrentSession session;

    public RefreshContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.session.applyRegionUpdate(null, false, this);
    }
}
