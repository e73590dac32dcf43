/*
 * Four suspend bodies on one FlagState share a SuspendLambda class, picked by kind. invoke makes a
 * fresh copy bound to the given Continuation through create and runs invokeSuspend with Unit. No
 * branch suspends. Kinds 1 and 3 both call setEnabled(false). Kinds 0 and 2 call b on
 * audioSession, each under its own condition.
 */
package app.player;

import app.ui.content.ContentScreenKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PlaybackCoroutine extends SuspendLambda implements Function2 {
    public final int kind;
    public final FlagState flagState;

    public PlaybackCoroutine(FlagState flagState, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.flagState = flagState;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        // Kinds 0 to 2 are copied as they are. Any other value becomes 3, which invokeSuspend
        // handles in its default branch.
        switch (kind) {
            case 0:
                return new PlaybackCoroutine(this.flagState, continuation, 0);
            case 1:
                return new PlaybackCoroutine(this.flagState, continuation, 1);
            case 2:
                return new PlaybackCoroutine(this.flagState, continuation, 2);
            default:
                return new PlaybackCoroutine(this.flagState, continuation, 3);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                return ((PlaybackCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((PlaybackCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((PlaybackCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((PlaybackCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0:
                CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Each branch passes the resume value to throwOnFailure before it reads or changes
                // flagState.
                ContentScreenKt.throwOnFailure(obj);
                // b runs on audioSession only when d() on count returns a value greater than zero.
                // At zero or below, nothing happens.
                if (flagState.count.d() > 0) {
                    flagState.audioSession.b();
                }
                return Unit.INSTANCE;
            case 1:
                CoroutineSingletons coroutineSuspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwOnFailure(obj);
                // Kind 1 calls setEnabled(false) without checking anything first.
                flagState.setEnabled(false);
                return Unit.INSTANCE;
            case 2:
                CoroutineSingletons coroutineSuspended3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwOnFailure(obj);
                // b runs on audioSession only while getEnabled reports false, so its order
                // relative to a kind 1 or kind 3 body decides whether it fires.
                if (!flagState.getEnabled()) {
                    flagState.audioSession.b();
                }
                return Unit.INSTANCE;
            default:
                CoroutineSingletons coroutineSuspended4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwOnFailure(obj);
                // Same effect as kind 1: setEnabled(false), with no condition.
                flagState.setEnabled(false);
                return Unit.INSTANCE;
        }
    }
}
