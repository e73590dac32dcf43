/*
 * Continuation for the static ResumeStore.resolve that holds a PieceContext and a TaskState.
 * invokeSuspend saves the result, sets the top bit of label, and calls resolve with the owning
 * store, null, and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ResolveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ResumeStore L$0;
    public PieceContext L$1;
    public TaskState L$2;
    public int label;
    public Object result;
    public final ResumeStore this$0;

    public ResolveContinuation(final ResumeStore resumeStore, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = resumeStore;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ResumeStore.resolve(this.this$0, null, this);
    }
}
