/*
 * Continuation for the static TvDetailsViewModel.resumeSwap. It holds untyped objects, a string, a
 * PendingSeek, a PlaybackWindow, two longs and two flags while the method is suspended.
 */
package app.tvdetails;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeSwapContinuation extends ContinuationImpl {
    public Object firstObject;
    public Object secondObject;
    public String savedString;
    public Object thirdObject;
    public Object fourthObject;
    public Object fifthObject;
    public Object sixthObject;
    public kotlin.Function savedValue;
    public PendingSeek savedSeek;
    public PlaybackWindow savedWindow;
    public long firstLong;
    public long secondLong;
    public boolean firstFlag;
    public boolean secondFlag;
    public Object result;
    public int label;
    public final TvDetailsViewModel owner;

    public ResumeSwapContinuation(TvDetailsViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // owner goes first because resumeSwap is static. The remaining value arguments are null,
        // 0L or false according to their type, and this continuation comes last.
        return TvDetailsViewModel.resumeSwap(this.owner, null, null, 0L, null, null, null, false, null, 0L, null, false, null, null, this);
    }
}
