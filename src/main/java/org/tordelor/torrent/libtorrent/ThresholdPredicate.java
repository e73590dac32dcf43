/*
 * Two-argument callable that checks whether an integer count has reached a fixed threshold plus a
 * margin. The margin is 2 for classId 0 and 1 for any other classId. create and invoke never
 * change this instance: each builds a new one with the same threshold and classId, stores the
 * argument as count and, in invoke's case, evaluates it at once. Because of that, one instance can
 * be called repeatedly, and no count carries over between calls.
 */
package org.tordelor.torrent.libtorrent;

public final class ThresholdPredicate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int classId;
    public final int threshold;
    public int count;

    public ThresholdPredicate(int threshold, int classId, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.classId = classId;
        this.threshold = threshold;
    }

    /**
     * obj must be a Number or the cast throws ClassCastException, and only its intValue is kept,
     * so a Long such as 2^32 + 3 becomes count 3.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.classId) {
            case 0:
                ThresholdPredicate thresholdPredicate = new ThresholdPredicate(this.threshold, 0, continuation);
                thresholdPredicate.count = ((Number) obj).intValue();
                return thresholdPredicate;
            default:
                ThresholdPredicate thresholdPredicate2 = new ThresholdPredicate(this.threshold, 1, continuation);
                thresholdPredicate2.count = ((Number) obj).intValue();
                return thresholdPredicate2;
        }
    }

    /**
     * obj2 must be the h9.c_2 continuation. The new instance is evaluated with d9.b0_2.a as its
     * input, and its Boolean result is returned directly.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                int intValue = ((Number) obj).intValue();
                kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) obj2;
                ThresholdPredicate thresholdPredicate = new ThresholdPredicate(this.threshold, 0, continuation);
                thresholdPredicate.count = intValue;
                return thresholdPredicate.invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                int intValue2 = ((Number) obj).intValue();
                kotlin.coroutines.Continuation continuation2 = (kotlin.coroutines.Continuation) obj2;
                ThresholdPredicate thresholdPredicate2 = new ThresholdPredicate(this.threshold, 1, continuation2);
                thresholdPredicate2.count = intValue2;
                return thresholdPredicate2.invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    /**
     * For threshold 5, classId 0 returns true from count 7 upward and classId 1 from count 6
     * upward, with lower counts giving false.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        boolean reached = false;
        switch (this.classId) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                int current = this.count;
                int limit = this.threshold;
                // When threshold is within 2 of Integer.MAX_VALUE, limit + 2 wraps to a large
                // negative number, so this test passes for almost any count.
                if (current >= limit + 2) {
                    reached = true;
                }
                return Boolean.valueOf(reached);
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                int current2 = this.count;
                int limit2 = this.threshold;
                if (current2 >= limit2 + 1) {
                    reached = true;
                }
                return Boolean.valueOf(reached);
        }
    }
}
