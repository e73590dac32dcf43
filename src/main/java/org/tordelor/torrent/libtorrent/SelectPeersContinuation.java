/*
 * Holds the locals of the static TorrentSession4.evaluateState (session, peer set and seed set)
 * across suspensions; on resume it stores the value, sets bit 31 of state and re-enters
 * evaluateState with nulls and this object.
 */
package org.tordelor.torrent.libtorrent;

import java.util.Set;

public final class SelectPeersContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession session;
    public Set peers;
    public Set seeds;
    public Object value;
    public int state;
    public final TorrentSession owner;

    public SelectPeersContinuation(TorrentSession torrentSession4, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.evaluateState(null, null, this);
    }
}
