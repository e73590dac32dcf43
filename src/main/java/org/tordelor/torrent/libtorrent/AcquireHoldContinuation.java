/*
 * Saved frame for TorrentSession4.acquireHold: session and the JobScope handle keep its locals
 * across suspension, and invokeSuspend stores the resumed value and re-enters acquireHold on owner
 * with this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AcquireHoldContinuation
extends ContinuationImpl {
    public TorrentSession session;
    public JobScope handle;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public AcquireHoldContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.acquireHold(null, this);
    }
}
