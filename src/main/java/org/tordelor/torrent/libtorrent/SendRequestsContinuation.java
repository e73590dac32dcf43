/*
 * Saved frame for TorrentSession4.sendRequests: session keeps a local across suspension, and
 * invokeSuspend stores the resumed value, flags label and re-enters sendRequests on owner with
 * this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SendRequestsContinuation
extends ContinuationImpl {
    public TorrentSession session;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public SendRequestsContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendRequests(null, this);
    }
}
