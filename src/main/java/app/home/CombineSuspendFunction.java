/*
 * Merges five section Results into one CombinedResult and fills the series and anime slots with
 * LoadingResult.instance. Each invoke call builds a fresh instance that holds the five inputs and
 * the continuation, then runs invokeSuspend on it straight away with the unit value. Because of
 * this, the fields of the instance invoke is called on are never touched.
 */
package app.home;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function6;
import app.results.LoadingResult;
import app.results.Result;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.ui.content.ResultChecks;
import app.util2.UnitUtils;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.io.Serializable;

public final class CombineSuspendFunction extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    public Result sourceA;
    public Result sourceB;
    public Result sourceC;
    public Result sourceD;
    public Result sourceE;

    public CombineSuspendFunction(Continuation continuation) {
        super(6, continuation);
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
        Result featured = (Result) first;
        Result popular = (Result) second;
        Result releases = (Result) third;
        Result newMovies = (Result) fourth;
        Result cartoons = (Result) fifth;
        Continuation continuation = (Continuation) sixth;
        // A new instance per call keeps concurrent combinations from overwriting each other's
        // sourceA through sourceE.
        CombineSuspendFunction combined = new CombineSuspendFunction(continuation);
        combined.sourceA = featured;
        combined.sourceB = popular;
        combined.sourceC = releases;
        combined.sourceD = newMovies;
        combined.sourceE = cartoons;
        return combined.invokeSuspend(UnitUtils.instance);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        // A failed result is rethrown by throwIfFailed before anything is combined. On success the
        // method returns the combined value directly, without suspending.
        ResultChecks.throwIfFailed(result);

        Result featured = sourceA;
        Result popular = sourceB;
        Result releases = sourceC;
        Result newMovies = sourceD;
        Result cartoons = sourceE;
        // Only five sources feed this result, so the last two slots are always
        // LoadingResult.instance. LoadStateHandler then treats those two sections as still
        // loading.
        return new CombinedResult(featured, popular, releases, newMovies, cartoons, LoadingResult.instance, LoadingResult.instance);
    }
}
