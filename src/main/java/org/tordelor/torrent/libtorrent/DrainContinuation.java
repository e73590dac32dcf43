/*
 * Saved frame for the static TorrentSession4.logSessionStatus: session survives suspension, and
 * invokeSuspend re-enters that method for owner with this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DrainContinuation
extends ContinuationImpl {
    public TorrentSession session;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public DrainContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.logSessionStatus(this);
    }
}
