/*
 * Suspension state for PlaybackPreparer.execute: it keeps the preparer in L$0, tracks the resume
 * point in label and re-enters execute with itself when resumed.
 */
package app.tvdetails;

public final class ProviderContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PlaybackPreparer L$0;
    public int label;
    public Object result;
    public final PlaybackPreparer this$0;

    public ProviderContinuation(PlaybackPreparer playbackPreparer, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = playbackPreparer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the re-entry as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.execute(null, this);
    }
}
