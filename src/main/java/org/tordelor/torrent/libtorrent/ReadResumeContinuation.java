/*
 * Continuation for ResumeStore.readResume: invokeSuspend saves the resumed result, sets the top
 * bit of label, and calls readResume with null and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ReadResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final ResumeStore this$0;

    public ReadResumeContinuation(final ResumeStore resumeStore, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = resumeStore;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readResume(null, this);
    }
}
