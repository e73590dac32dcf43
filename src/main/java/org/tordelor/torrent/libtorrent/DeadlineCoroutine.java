/*
 * Suspend lambda with two behaviours over one TorrentSession4, chosen by kind. Every invoke builds
 * a fresh instance through create, which copies only kind, session and threshold, then runs its
 * invokeSuspend at once, so the shared lambda object holds no per-call state. Kind 0 answers a
 * bytes-available check. Kind 1 treats threshold as a block generation and, under resumeLock,
 * clears the session's pinned and request state.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/**
 * Kind 0 checks whether enough bytes are available for the threshold; kind 1 releases
 * the pinned state once the matching block generation expires.
 */
public final class DeadlineCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final int kind;
    public final TorrentSession session;
    public final long threshold;

    public DeadlineCoroutine(TorrentSession session, long threshold, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.session = session;
        this.threshold = threshold;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0: {
                long l = this.threshold;
                return new DeadlineCoroutine(this.session, l, completion, 0);
            }
        }
        long l = this.threshold;
        return new DeadlineCoroutine(this.session, l, completion, 1);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            case 0: {
                // Kind 0 expects a Number as the first argument (kind 1 does not read it); any
                // other type throws ClassCastException before anything runs.
                long longValue = ((Number)object).longValue();
                return ((DeadlineCoroutine)this.create(Long.valueOf(longValue), (Continuation)object2))
                        .invokeSuspend(Unit.INSTANCE);
            }
        }
        return ((DeadlineCoroutine)this.create(object, (Continuation)object2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                ResultKt.throwOnFailure(result);
                // A closed session yields true without consulting availableBytes. Otherwise, with
                // threshold 1000, 400 available bytes yield false, while 1000 or 1500 yield true.
                if (this.session.isOpen()) {
                    long l = this.threshold;
                    TorrentSession t = this.session;
                    long l2 = t.availableBytes();
                    if (!(l2 >= l)) {
                        return false;
                    }
                }
                return true;
            }
        }
        ResultKt.throwOnFailure(result);
        TorrentSession t = this.session;
        Object lock = t.getResumeLock();
        // The generation check and the clean-up share resumeLock, so other holders of that lock
        // never see a half-cleared state. With threshold 7 and blockCounter at 8, the call returns
        // without touching anything.
        long l = this.threshold;
        synchronized (lock) {
            if (t.getBlockCounter().get() != l) return Unit.INSTANCE;
            t.releasePinnedPieces$tordelor_tv();
            t.setActiveRequest(null);
            t.setCachedFuture(kotlin.collections.CollectionsKt.emptyList());
            // While controlGate is held, persistMemoryPool is skipped and protectedPieces is left
            // unpersisted.
            if (t.getControlGate().isHeld()) return Unit.INSTANCE;
            java.util.Set<Integer> pendingHandoff = t.getProtectedPieces();
            t.persistMemoryPool(pendingHandoff);
            return Unit.INSTANCE;
        }
    }
}
