/*
 * Looks up a key in a source in one of two modes fixed at construction. Mode 0 returns whatever
 * source.b(key) gives. Any other mode turns that result into a Boolean from its m() method. create
 * clones the object for a new completion while keeping the same source, key and mode. invoke
 * builds such a clone and runs its body straight away.
 */
package org.tordelor.torrent.libtorrent;

public final class StatusLookupCoroutine extends j9.i_2 implements r9.e_2 {
    public final int mode;
    public final ae.q source;
    public final ae.t_2 key;

    public StatusLookupCoroutine(ae.q sessionManager, ae.t_2 infoHash, h9.c_2 completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.source = sessionManager;
        this.key = infoHash;
    }

    @Override
    public final h9.c_2 create(Object value, h9.c_2 completion) {
        return switch (this.mode) {
            case 0 -> new StatusLookupCoroutine(this.source, this.key, completion, 0);
            // Every non-zero mode is copied as 1. This behaves the same, because invokeSuspend
            // treats all non-zero modes alike.
            default -> new StatusLookupCoroutine(this.source, this.key, completion, 1);
        };
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        // The receiver must be a ca.a0_2 and the continuation an h9.c_2; any other type throws
        // ClassCastException here.
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
        h9.c_2 completion = (h9.c_2) continuation;
        return switch (this.mode) {
            case 0 -> ((StatusLookupCoroutine) create(scope, completion)).invokeSuspend(d9.b0_2.a);
            default -> ((StatusLookupCoroutine) create(scope, completion)).invokeSuspend(d9.b0_2.a);
        };
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                i9.a_2 coroutineSingletons;
                coroutineSingletons = i9.a_2.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return source.b(key);
            }
            default: {
                ae.w_2 torrentHandle;
                i9.a_2 coroutineSingletons2;
                coroutineSingletons2 = i9.a_2.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                torrentHandle = this.source.b(this.key);
                // A missing entry gives null rather than false, so a caller can tell "not found"
                // apart from "found, but m() is false".
                return torrentHandle != null ? Boolean.valueOf(torrentHandle.m()) : null;
            }
        }
    }
}
