package app.tvdetails;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaitForPlayerContinuation extends ContinuationImpl {
    public TvDetailsViewModel savedViewModel;
    public Delivery savedDelivery;
    public int savedInt;
    public Object result;
    public int label;
    public final TvDetailsViewModel owner;

    public WaitForPlayerContinuation(TvDetailsViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.waitForPlayer(null, this);
    }
}
