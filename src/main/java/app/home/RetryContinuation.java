/*
 * Holds the state for TvHomeCollector.process across suspension. On resume it stores the result,
 * sets the sign bit of label and calls process again with itself.
 */
package app.home;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {

    public TvHomeCollector savedCollector;
    public Object result;
    public int label;
    public final TvHomeCollector collector;

    public RetryContinuation(TvHomeCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set with OR, so the lower bits of label stay intact.
        this.label |= Integer.MIN_VALUE;
        return this.collector.process(null, this);
    }
}
