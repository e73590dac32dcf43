/*
 * Continuation object for c_2.a. It keeps its owner, a state word n, the last resumed result in l,
 * and fields i, h, j and k for values held across suspensions.
 */
package w;

public final class b_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final c_2 m;
    public int n;

    public Object[] i;

    public Object l;

    public b1.d_2 h;

    public int j;

    public int k;

    // Stores the result, flags the continuation as resumed and re-enters the suspending call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.l = result;
        this.n |= Integer.MIN_VALUE;
        return this.m.a(null, this);
    }

    public b_2(c_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.m = owner;
    }
}
