/*
 * Looks up a key in a source in one of two modes fixed at construction. Mode 0 returns whatever
 * source.b(key) gives. Any other mode turns that result into a Boolean from its m() method. create
 * clones the object for a new completion while keeping the same source, key and mode. invoke
 * builds such a clone and runs its body straight away.
 */
package org.tordelor.torrent.libtorrent;

public final class StatusLookupCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int mode;
    public final app.background.SessionManager source;
    public final app.background.InfoHash key;

    public StatusLookupCoroutine(app.background.SessionManager sessionManager, app.background.InfoHash infoHash, kotlin.coroutines.Continuation completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.source = sessionManager;
        this.key = infoHash;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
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
        kotlin.coroutines.Continuation completion = (kotlin.coroutines.Continuation) continuation;
        return switch (this.mode) {
            case 0 -> ((StatusLookupCoroutine) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            default -> ((StatusLookupCoroutine) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
        };
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons;
                coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return source.findTorrent(key);
            }
            default: {
                app.background.TorrentHandle torrentHandle;
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2;
                coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                torrentHandle = this.source.findTorrent(this.key);
                // A missing entry gives null rather than false, so a caller can tell "not found"
                // apart from "found, but m() is false".
                return torrentHandle != null ? Boolean.valueOf(torrentHandle.isValid()) : null;
            }
        }
    }
}
