/*
 * Continuation state for a suspending call to AppSupport.awaitLoaded. On resumption it stores the
 * result and re-enters awaitLoaded with itself.
 */
package o;

import o1.e0;

import org.tordelor.torrent.libtorrent.AppSupport;

public final class ContextMenuContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public e0 scope;

    public Object result;

    public int label;

    public ContextMenuContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this continuation as resumed rather than newly
        // created.
        this.label |= Integer.MIN_VALUE;
        return AppSupport.awaitLoaded(null, this);
    }
}
