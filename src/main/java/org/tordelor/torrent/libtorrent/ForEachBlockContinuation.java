/*
 * Holds the iterator of ListenerNotifier.broadcast across suspensions; on resume it stores the
 * value, sets bit 31 of state and calls broadcast again with nulls and this object.
 */
package org.tordelor.torrent.libtorrent;

import java.util.Iterator;

public final class ForEachBlockContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Iterator iterator;
    public Object value;
    public int state;
    public final ListenerNotifier owner;

    public ForEachBlockContinuation(ListenerNotifier listenerNotifier, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = listenerNotifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.broadcastUpdate(null, null, this);
    }
}
