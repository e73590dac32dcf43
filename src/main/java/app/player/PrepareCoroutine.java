/*
 * Three suspend bodies share one SuspendLambda class, picked by kind, and each acts once on a
 * TvPlayerState. Callers invoke it with a CoroutineScope and a Continuation: invoke builds a fresh
 * copy through create and runs invokeSuspend with Unit. None of the bodies suspends, so each
 * returns Unit in a single step.
 */
package app.player;

import app.ui.content.ContentScreenKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PrepareCoroutine extends SuspendLambda implements Function2 {
    public final TvPlayerState player;
    public final int kind;

    public PrepareCoroutine(TvPlayerState playerState, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.player = playerState;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        // Each kind is copied to the new instance, with the same player. Any kind other than 0 or
        // 1 becomes 2, so invokeSuspend then takes its default branch.
        switch (kind) {
            case 0:
                return new PrepareCoroutine(this.player, continuation, 0);
            case 1:
                return new PrepareCoroutine(this.player, continuation, 1);
            default:
                return new PrepareCoroutine(this.player, continuation, 2);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // All kinds do the same thing here; the behaviour only splits later in invokeSuspend.
        switch (kind) {
            case 0:
                return ((PrepareCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((PrepareCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((PrepareCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0:
                CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Each branch passes the resume value to throwOnFailure before touching the
                // player.
                ContentScreenKt.throwOnFailure(obj);
                // Kind 0 calls showToast unconditionally.
                player.showToast();
                return Unit.INSTANCE;
            case 1:
                CoroutineSingletons coroutineSuspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwOnFailure(obj);
                // Kind 1 calls showToast only when the player status is ERROR.
                if (player.getPlayerStatus() == PlaybackStatus.ERROR) {
                    player.showToast();
                }
                return Unit.INSTANCE;
            default:
                CoroutineSingletons coroutineSuspended3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwOnFailure(obj);
                // Kind 2 calls setActive(false) only while a current channel is set, and does
                // nothing when it is null.
                if (player.getCurrentChannel() != null) {
                    player.setActive(false);
                }
                return Unit.INSTANCE;
        }
    }
}
