/*
 * Twelve small suspend bodies share this one SuspendLambda class, and the final variant number
 * picks which one runs. Variant 0 clears two entries from a MutablePreferences, variant 8 hands
 * its argument back, variant 10 wraps it, and the rest turn a state value into a Boolean test.
 * Each invoke calls create, which builds a fresh instance carrying the same variant and the
 * incoming argument, then runs invokeSuspend on that instance. The body finishes in one step
 * without suspending.
 */
package app.settings;

import androidx.compose.runtime.Recomposer;
import androidx.datastore.preferences.core.MutablePreferences;

import app.client.BoundClient;
import app.client.ClientHandle;
import app.download.TransferState;
import app.preparation.SourceResult;
import app.result.Failure;
import app.result.Outcome;
import app.torrent.download.BackgroundDecision;
import app.torrent2.SwarmState;
import app.torrent2.TorrentStatus;
import kotlin.ResultKt;
import app.update.UpdateFailure;
import app.update.UpdateFailureCause;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.SharingCommand;

// Several small suspend lambdas share this class; the variant selects which body runs.
public final class StateFilter extends SuspendLambda implements Function2 {

    /**
     * Set by create on the new instance; invokeSuspend casts it to the type its variant expects,
     * so an argument of the wrong type throws ClassCastException.
     */
    public Object argument;

    /**
     * Fixed at construction and copied into every instance create makes; any value outside 0 to 10
     * behaves as 11.
     */
    public final int variant;

    /**
     * Arity 2 with a null completion and the BackgroundDecision test; invoke never runs a body on
     * this instance, only on the copy create returns.
     */
    public StateFilter() {
        super(2, null);
        variant = 11;
    }

    /**
     * The arity goes straight to SuspendLambda; create always passes 2, one for the value and one
     * for the continuation.
     */
    public StateFilter(int arity, int variant, Continuation completion) {
        super(arity, completion);
        this.variant = variant;
    }

    @Override
    public final Continuation create(Object argument, Continuation completion) {
        // Every branch differs only in its variant constant; the default branch maps unknown
        // variants to 11, so variant 15 yields an instance with variant 11.
        switch (variant) {
            case 0: {
                StateFilter filter = new StateFilter(2, 0, completion);
                filter.argument = argument;
                return filter;
            }
            case 1: {
                StateFilter filter = new StateFilter(2, 1, completion);
                filter.argument = argument;
                return filter;
            }
            case 2: {
                StateFilter filter = new StateFilter(2, 2, completion);
                filter.argument = argument;
                return filter;
            }
            case 3: {
                StateFilter filter = new StateFilter(2, 3, completion);
                filter.argument = argument;
                return filter;
            }
            case 4: {
                StateFilter filter = new StateFilter(2, 4, completion);
                filter.argument = argument;
                return filter;
            }
            case 5: {
                StateFilter filter = new StateFilter(2, 5, completion);
                filter.argument = argument;
                return filter;
            }
            case 6: {
                StateFilter filter = new StateFilter(2, 6, completion);
                filter.argument = argument;
                return filter;
            }
            case 7: {
                StateFilter filter = new StateFilter(2, 7, completion);
                filter.argument = argument;
                return filter;
            }
            case 8: {
                StateFilter filter = new StateFilter(2, 8, completion);
                filter.argument = argument;
                return filter;
            }
            case 9: {
                StateFilter filter = new StateFilter(2, 9, completion);
                filter.argument = argument;
                return filter;
            }
            case 10: {
                StateFilter filter = new StateFilter(2, 10, completion);
                filter.argument = argument;
                return filter;
            }
            default: {
                StateFilter filter = new StateFilter(2, 11, completion);
                filter.argument = argument;
                return filter;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each branch casts obj to the type its variant reads, so a wrong type fails here before
        // any body runs.
        switch (variant) {
            // Variant 0 drops the body's result and always returns Unit, while variants 1 to 11
            // return the body's value: a boxed Boolean, the SourceResult itself or a new
            // UpdateFailure.
            case 0: {
                StateFilter filter = (StateFilter) create((MutablePreferences) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                filter.invokeSuspend(unit);
                return unit;
            }
            case 1:
                return ((StateFilter) create((SharingCommand) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((StateFilter) create((Recomposer.State) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((StateFilter) create((Outcome) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((StateFilter) create((Outcome) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((StateFilter) create((Outcome) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((StateFilter) create((ClientHandle) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 7:
                return ((StateFilter) create((TransferState) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 8:
                return ((StateFilter) create((SourceResult) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 9:
                return ((StateFilter) create((TorrentStatus) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 10:
                return ((StateFilter) create((UpdateFailureCause) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((StateFilter) create((BackgroundDecision) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // In every branch the resume value goes through ResultKt.throwOnFailure before the
        // argument is read, and no branch returns COROUTINE_SUSPENDED.
        switch (variant) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                MutablePreferences preferences = (MutablePreferences) this.argument;
                // Both pending-install-permission entries are cleared in the same edit.
                preferences.remove(PreferenceKeys.pendingInstallPermissionVersionCode);
                preferences.remove(PreferenceKeys.pendingInstallPermissionAtMs);
                return Unit.INSTANCE;
            }
            case 1: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // True for every SharingCommand except START, that is for STOP and
                // STOP_AND_RESET_REPLAY_CACHE.
                return (SharingCommand) this.argument != SharingCommand.START;
            }
            case 2: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // True only once the Recomposer reports ShutDown; a null argument gives false.
                return (Recomposer.State) this.argument == Recomposer.State.ShutDown;
            }
            // Variants 3, 4 and 5 run the same test: true for any Outcome that is not a Failure,
            // null included, since instanceof is false for null.
            case 3: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return !((Outcome) this.argument instanceof Failure);
            }
            case 4: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return !((Outcome) this.argument instanceof Failure);
            }
            case 5: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return !((Outcome) this.argument instanceof Failure);
            }
            case 6: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // True for any handle that is not a BoundClient, null included.
                return !((ClientHandle) this.argument instanceof BoundClient);
            }
            case 7: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // True for every TransferState other than Pending; a null argument also gives
                // true.
                return (TransferState) this.argument != TransferState.Pending;
            }
            case 8: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // Returns the SourceResult unchanged, so this variant is a pass-through.
                return (SourceResult) this.argument;
            }
            case 9: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // Reads the state field, so a null TorrentStatus throws NullPointerException; true
                // only for SwarmState.Dead.
                return ((TorrentStatus) this.argument).stage == SwarmState.Dead;
            }
            case 10: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                UpdateFailureCause cause = (UpdateFailureCause) this.argument;
                // Builds a new UpdateFailure on every call, so two calls never return the same
                // instance.
                return new UpdateFailure(cause);
            }
            default: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // True once inProgress is false; a null argument throws NullPointerException.
                return !((BackgroundDecision) this.argument).inProgress;
            }
        }
    }

}
