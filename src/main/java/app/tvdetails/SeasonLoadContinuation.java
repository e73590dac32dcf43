/*
 * Suspension state for TvDetailsViewModel.fetchTorrentCandidates: L$0 and L$1 hold the view model
 * and a String across suspension, while label and result carry the resume point and value.
 */
package app.tvdetails;

public final class SeasonLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TvDetailsViewModel L$0;
    public String L$1;
    public int label;
    public Object result;
    public final TvDetailsViewModel this$0;

    public SeasonLoadContinuation(TvDetailsViewModel tvDetailsViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = tvDetailsViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the re-entry as a resume.
        this.label |= Integer.MIN_VALUE;
        return TvDetailsViewModel.fetchTorrentCandidates(this.this$0, null, this);
    }
}
