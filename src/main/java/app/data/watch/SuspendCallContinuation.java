/*
 * Holds the saved state of a suspended SourceUtils.syncEntries call: the DAO, a List, two other
 * locals, the resume label and the value it is resumed with.
 */
package app.data.watch;

import java.util.List;

import app.content.SourceUtils;

import coroutine.Resumable;
import frames.SuspendFrame;

public final class SuspendCallContinuation extends SuspendFrame {
    public WatchProgressDao_Impl L$0;
    public List L$1;
    public Object L$2;
    public Object L$3;
    public Object result;
    public int label;

    public SuspendCallContinuation(Resumable continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // High bit tells the suspend function it is being resumed
        this.label |= Integer.MIN_VALUE;
        // Re-enters syncEntries with this frame; its other argument slots are null here.
        return SourceUtils.syncEntries(null, null, null, this);
    }
}
