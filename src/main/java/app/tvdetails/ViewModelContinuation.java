/*
 * Suspension state for TvDetailsViewModel.resolveSource: the L$ fields keep its locals across
 * suspension points, label records where to resume, and invokeSuspend re-enters the function with
 * this object.
 */
package app.tvdetails;

import app.torrent2.TorrentSession;

public final class ViewModelContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TvDetailsViewModel L$0;
    public TorrentSession L$1;
    public ResolvedSource L$2;
    public SourceLookup L$3;
    public int label;
    public Object result;
    public final TvDetailsViewModel this$0;

    public ViewModelContinuation(TvDetailsViewModel tvDetailsViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = tvDetailsViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label lets resolveSource tell a resume from a fresh call; only
        // this object carries state into the re-entered call.
        this.label |= Integer.MIN_VALUE;
        return TvDetailsViewModel.resolveSource(this.this$0, null, this);
    }
}
