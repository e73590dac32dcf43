/*
 * Holds the suspension state of UpdateDownloader.tryMirrors. It keeps that function's locals
 * (current name and item, mirror iterator, two callbacks, an index and the chosen FailureReason)
 * while it is suspended.
 */
package app.update;

import java.util.Iterator;

public final class ProcessContinuation extends j9.c_2 {
    public Object state;
    public int flags;
    public final UpdateDownloader owner;
    public UpdateDownloader holder;
    public String name;
    public Object item;
    public Iterator iterator;
    public r9.c_2 source;
    public r9.c_2 target;
    public int index;
    public FailureReason selected;

    public ProcessContinuation(UpdateDownloader updateDownloader, j9.c_2 continuation) {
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
