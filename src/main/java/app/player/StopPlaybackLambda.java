/*
 * A suspend block run in a Scope. It stops the controller's player when enabled is false, and
 * clears the selection holder when isResumed is true; both, either or neither may happen. It never
 * suspends, so invoke runs it to completion and returns Unit. create copies the captured flags
 * into a fresh instance for each continuation.
 */
package app.player;

import kotlin.Unit;

import app.ui.content.ContentScreenKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import coroutines2.SuspendState;

import kotlin.jvm.functions.Function2;

import tasks.Scope;

public final class StopPlaybackLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean enabled;
    public final PlaybackController controller;
    public final boolean isResumed;
    public final SelectionHolder holder;

    public StopPlaybackLambda(boolean enabled, PlaybackController controller, boolean isResumed, SelectionHolder holder, Continuation continuation) {
        super(2, continuation);
        this.enabled = enabled;
        this.controller = controller;
        this.isResumed = isResumed;
        this.holder = holder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StopPlaybackLambda(this.enabled, this.controller, this.isResumed, this.holder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StopPlaybackLambda stopPlaybackLambda = (StopPlaybackLambda) create((Scope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        stopPlaybackLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before either side effect runs.
        ContentScreenKt.throwIfFailed(obj);
        if (!this.enabled) {
            this.controller.player.stop();
        }
        if (this.isResumed) {
            this.holder.clear();
        }
        return Unit.INSTANCE;
    }
}
