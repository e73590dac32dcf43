/*
 * Continuation for CoalescingLoader.loadCoalesced. invokeSuspend stores the resumed result, sets
 * the top bit of label, and calls loadCoalesced again with five null arguments and this object,
 * whose fields keep its arguments (key, action, request, cleanup, dispose) and the mutex.
 */
package org.tordelor.torrent.libtorrent;

import kotlinx.coroutines.sync.Mutex;

public final class LoadCoalescedContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public kotlin.jvm.functions.Function0 L$2;
    public PreparationCoroutine L$3;
    public kotlin.jvm.functions.Function0 L$4;
    public kotlin.jvm.functions.Function1 L$5;
    public Mutex L$6;
    public int label;
    public Object result;
    public final CoalescingLoader this$0;

    public LoadCoalescedContinuation(final CoalescingLoader coalescingLoader, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = coalescingLoader;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadCoalesced(null, null, null, null, null, this);
    }
}
