/*
 * Keeps FormatProber.probeFormatSuspend's resume value and step label between suspensions.
 */
package app.preparation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FormatProber this$0;

    public ReadContinuation(FormatProber formatProber, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = formatProber;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, so probeFormatSuspend reuses this object and continues
        // from the step in label instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.probeFormatSuspend(null, this);
    }
}
