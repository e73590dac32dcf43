/*
 * Holds the suspension state of UpdateDownloader.tryMirrors. It keeps that function's locals
 * (current name and item, mirror iterator, two callbacks, an index and the chosen FailureReason)
 * while it is suspended.
 */
package app.update;

import java.util.Iterator;

public final class ProcessContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object state;
    public int flags;
    public final UpdateDownloader owner;
    public UpdateDownloader holder;
    public String name;
    public Object item;
    public Iterator iterator;
    public kotlin.jvm.functions.Function1 source;
    public kotlin.jvm.functions.Function1 target;
    public int index;
    public FailureReason selected;

    public ProcessContinuation(UpdateDownloader updateDownloader, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = updateDownloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.state = obj;
        // The sign bit marks a resumption, and tryMirrors is re-entered with this continuation and
        // placeholder arguments.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.tryMirrors(null, null, null, null, null, this);
    }
}
