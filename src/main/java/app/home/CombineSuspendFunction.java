/*
 * Merges five section Results into one CombinedResult and fills the series and anime slots with
 * LoadingResult.instance. Each invoke call builds a fresh instance that holds the five inputs and
 * the continuation, then runs invokeSuspend on it straight away with the unit value. Because of
 * this, the fields of the instance invoke is called on are never touched.
 */
package app.home;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function6;
import app.state.PageState;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.io.Serializable;

public final class CombineSuspendFunction extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    public PageState sourceA;
    public PageState sourceB;
    public PageState sourceC;
    public PageState sourceD;
    public PageState sourceE;

    public CombineSuspendFunction(Continuation continuation) {
        super(6, continuation);
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
        PageState featured = (PageState) first;
        PageState popular = (PageState) second;
        PageState releases = (PageState) third;
        PageState newMovies = (PageState) fourth;
        PageState cartoons = (PageState) fifth;
        Continuation continuation = (Continuation) sixth;
        // A new instance per call keeps concurrent combinations from overwriting each other's
        // sourceA through sourceE.
        CombineSuspendFunction combined = new CombineSuspendFunction(continuation);
        combined.sourceA = featured;
        combined.sourceB = popular;
        combined.sourceC = releases;
        combined.sourceD = newMovies;
        combined.sourceE = cartoons;
        return combined.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        // A failed result is rethrown by throwIfFailed before anything is combined. On success the
        // method returns the combined value directly, without suspending.
        ResultKt.throwOnFailure(result);

        PageState featured = sourceA;
        PageState popular = sourceB;
        PageState releases = sourceC;
        PageState newMovies = sourceD;
        PageState cartoons = sourceE;
        // Only five sources feed this result, so the last two slots are always
        // LoadingResult.instance. LoadStateHandler then treats those two sections as still
        // loading.
        return new CombinedResult(featured, popular, releases, newMovies, cartoons, PageState.Loading.INSTANCE, PageState.Loading.INSTANCE);
    }
}
