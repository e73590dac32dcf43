/*
 * One SuspendLambda class holds two unrelated bodies, chosen by variant. Variant 0 comes from the
 * first constructor and variant 1 from the second. Variant 0 runs with a captured enabled flag.
 * When that flag and the z0_2 holder both read true, it calls b() on the s_2, calls a() on the
 * controller if there is one, then clears the holder. Variant 1 takes a Boolean argument and
 * checks the service's current network kind. When downloading is not allowed, it reports the
 * change and pauses the c_2 handle, returning true exactly in that case. The owner, target and
 * state fields hold different types per variant, so every cast depends on variant.
 */
package app.filegrid;

import app.lambdas.s_2;
import app.tv.details.a0_2;
import app.tv.details.t_2;
import app.cache3.NetworkEndpoint;
import ha.c_2;
import app.background.task.z0_2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import org.tordelor.torrent.service.TorrentDownloadService;
import v1.h1_2;
import v1.j2_2;

public final class TorrentServiceCoroutine extends SuspendLambda implements Function2 {
    /**
     * Either 0 or 1, fixed by the constructor that was used; create, invoke and invokeSuspend all
     * branch on it.
     */
    public final int variant;
    /**
     * Variant 0 takes this from its constructor. Variant 1 gets it in create from the Boolean
     * passed to invoke.
     */
    public boolean enabled;
    public final Object owner;
    public final Object target;
    public final Object state;

    public TorrentServiceCoroutine(boolean enabled, s_2 actionRunner, j2_2 controller, z0_2 pendingState, Continuation continuation) {
        super(2, continuation);
        this.variant = 0;
        this.enabled = enabled;
        this.owner = actionRunner;
        this.target = controller;
        this.state = pendingState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Variant 1 builds a fresh instance and copies the Boolean argument into enabled. Variant
        // 0 copies its own captured fields and ignores value.
        if (this.variant != 0) {
            TorrentServiceCoroutine coroutine = new TorrentServiceCoroutine((TorrentDownloadService) this.owner, (String) this.target, (c_2) this.state, completion);
            coroutine.enabled = (Boolean) value;
            return coroutine;
        }
        return new TorrentServiceCoroutine(this.enabled, (s_2) this.owner, (j2_2) this.target, (z0_2) this.state, completion);
    }

    @Override
    public final Object invoke(Object arg, Object continuation) {
        // Variant 1 unboxes the argument, so a null Boolean throws NullPointerException here.
        // Variant 0 casts the argument to a0_2, but create never reads it.
        if (this.variant != 0) {
            Boolean value = (Boolean) arg;
            value.booleanValue();
            return ((TorrentServiceCoroutine) create(value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
        return ((TorrentServiceCoroutine) create((a0_2) arg, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.variant;
        Object stateRef = this.state;
        Object targetRef = this.target;
        Object ownerRef = this.owner;
        switch (i) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if result carries a failure. Neither branch suspends, so
                // COROUTINE_SUSPENDED is never returned.
                ResultKt.throwOnFailure(result);
                z0_2 actorState = (z0_2) stateRef;
                // The holder's value is unboxed, so a null stored value throws. Both it and
                // enabled must be true for any action.
                if (((Boolean) actorState.getValue()).booleanValue() && this.enabled) {
                    ((s_2) ownerRef).b();
                    j2_2 controller = (j2_2) targetRef;
                    // The controller may be null; b() on the s_2 still runs and the holder is
                    // still cleared.
                    if (controller != null) {
                        ((h1_2) controller).a();
                    }
                    // After this write, a later run does nothing until the holder is set true
                    // again.
                    actorState.setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
            }
            default: {
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                boolean allowed = this.enabled;
                TorrentDownloadService torrentDownloadService = (TorrentDownloadService) ownerRef;
                NetworkEndpoint networkKind = torrentDownloadService.getNetworkKindProvider().getNetworkKind();
                // Ordinals 0 and 1 force allowed to true, 2 and 3 keep the incoming Boolean, 4
                // forces false, and any other ordinal throws t_2. For example, ordinal 3 with an
                // argument of false leaves allowed false, so the download is paused and true is
                // returned.
                int ordinal = networkKind.ordinal();
                if (ordinal != 0 && ordinal != 1) {
                    // kinds 2 and 3 keep the incoming value
                    if (ordinal != 2 && ordinal != 3) {
                        if (ordinal != 4) {
                            throw new t_2(0);
                        }
                        allowed = false;
                    }
                } else {
                    allowed = true;
                }
                // The network change is reported before pauseDownload is called with the c_2
                // handle.
                if (!allowed) {
                    String id = (String) targetRef;
                    TorrentDownloadService.onNetworkChanged(torrentDownloadService, id, networkKind);
                    torrentDownloadService.pauseDownload((c_2) stateRef);
                }
                // Returns true only when a pause was issued; the boolean is boxed to Boolean as
                // the lambda's result.
                return !allowed;
            }
        }
    }

    /**
     * Leaves enabled false; create sets it from the argument before invokeSuspend runs.
     */
    public TorrentServiceCoroutine(TorrentDownloadService torrentDownloadService, String id, c_2 handle, Continuation continuation) {
        super(2, continuation);
        this.variant = 1;
        this.owner = torrentDownloadService;
        this.target = id;
        this.state = handle;
    }
}
