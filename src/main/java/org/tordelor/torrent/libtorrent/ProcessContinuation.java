/*
 * Saved frame for TorrentSession.process: snapshot and the Function1 callback survive suspension,
 * and invokeSuspend stores the resumed value and re-enters process on owner with this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation
extends ContinuationImpl {
    public TorrentSession snapshot;
    public Function1 callback;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public ProcessContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runGated$tordelor_tv(null, this);
    }
}
