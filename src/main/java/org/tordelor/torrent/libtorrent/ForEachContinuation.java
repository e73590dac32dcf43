/*
 * Holds the listener iterator of ListenerNotifier.broadcastStart across suspensions; on resume it
 * stores the value, sets bit 31 of state and calls broadcastStart again with nulls and this
 * object.
 */
package org.tordelor.torrent.libtorrent;

import java.util.Iterator;

public final class ForEachContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Iterator iterator;
    public Object value;
    public int state;
    public final ListenerNotifier owner;

    public ForEachContinuation(ListenerNotifier listenerNotifier, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = listenerNotifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.broadcastStart(null, null, this);
    }
}
