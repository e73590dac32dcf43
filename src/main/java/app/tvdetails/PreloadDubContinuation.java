/*
 * Continuation for the static TvDetailsViewModel.preloadDub. It keeps a view model and a string
 * alive across the method's suspensions.
 */
package app.tvdetails;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PreloadDubContinuation extends ContinuationImpl {
    public TvDetailsViewModel savedViewModel;
    public String savedString;
    public Object result;
    public int label;
    public final TvDetailsViewModel key;

    public PreloadDubContinuation(TvDetailsViewModel key, ContinuationImpl completion) {
        super(completion);
        this.key = key;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // preloadDub is static, so the view model in key goes first, followed by two nulls and
        // this continuation.
        return TvDetailsViewModel.preloadDub(this.key, null, null, this);
    }
}
