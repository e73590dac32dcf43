/*
 * Continuation for RequestQueue.awaitEntries that holds an iterator and a JobSlot.
 * invokeSuspend saves the result, sets the top bit of label, and calls awaitEntries with this
 * object.
 */
package org.tordelor.torrent.libtorrent;

import java.util.Iterator;

public final class IteratorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Iterator L$0;
    public JobSlot L$1;
    public int label;
    public Object result;
    public final RequestQueue this$0;

    public IteratorContinuation(final RequestQueue requestQueue, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = requestQueue;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.awaitEntries(this);
    }
}
