/*
 * Suspension state for TvDetailsViewModel.resolvePage: L$0 and L$1 keep the view model and a
 * RaiseTarget across suspension, label tracks the resume point and result holds the value to
 * resume with.
 */
package app.tvdetails;

import app.cache3.RaiseTarget;

public final class PageLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TvDetailsViewModel L$0;
    public RaiseTarget L$1;
    public int label;
    public Object result;
    public final TvDetailsViewModel this$0;

    public PageLoadContinuation(TvDetailsViewModel tvDetailsViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = tvDetailsViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit lets resolvePage recognize this object as a resume.
        this.label |= Integer.MIN_VALUE;
        return TvDetailsViewModel.resolvePage(this.this$0, null, this);
    }
}
