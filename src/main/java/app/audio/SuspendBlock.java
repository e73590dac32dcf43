/*
 * Coroutine body with three variants chosen by kind, sharing three captured objects whose types
 * depend on the kind. Kind 0 fetches playlist text for a URL and a StreamInfo token and yields
 * null on failure. Kind 1 runs an ActionFunction through DirectoryCache.runWithReceipt and yields
 * a boolean. Kind 2 launches two child coroutines on the scope and yields unit. Callers use
 * invoke, which calls create and then invokeSuspend on the copy.
 */
package app.audio;

import app.anime.StreamInfo;
import app.frame.ActionFunction;
import app.media.ComponentHolder;
import org.tordelor.torrent.libtorrent.CacheCoroutine;
import org.tordelor.torrent.libtorrent.LedgerBinding;
import pieces.PieceBitmaps;
import app.storage2.DirectoryCache;
import app.storage2.ReaderContext;

public final class SuspendBlock extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object scope;
    public final int kind;
    public final Object owner;
    public final Object key;
    public final Object source;

    public SuspendBlock(Object owner, Object key, Object source, kotlin.coroutines.Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.source = source;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        int kind = this.kind;
        Object param = this.owner;
        Object key = this.key;
        Object src = this.source;
        switch (kind) {
            case 0:
                SuspendBlock cont = new SuspendBlock(param, key, src, continuation, 0);
                cont.scope = value;
                return cont;
            case 1:
                SuspendBlock cont1 = new SuspendBlock(param, key, src, continuation, 1);
                cont1.scope = value;
                return cont1;
            default:
                SuspendBlock cont2 = new SuspendBlock(param, key, src, continuation, 2);
                cont2.scope = value;
                return cont2;
        }
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        int kind = this.kind;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) value;
        kotlin.coroutines.Continuation cont = (kotlin.coroutines.Continuation) continuation;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 return whatever invokeSuspend returns.
                return ((SuspendBlock) create(coroutineScope, cont)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 1:
                return ((SuspendBlock) create(coroutineScope, cont)).invokeSuspend(kotlin.Unit.INSTANCE);
            // Kind 2 discards the body's result and always returns unit.
            default:
                SuspendBlock block = (SuspendBlock) create(coroutineScope, cont);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                block.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object param1;
        int kind = this.kind;
        Object param4 = this.source;
        Object param3 = this.key;
        Object param2 = this.owner;
        switch (kind) {
            case 0:
                kotlin.ResultKt.throwOnFailure(obj);
                ComponentHolder componentHolder4 = (ComponentHolder) param2;
                String url = (String) param3;
                StreamInfo request = (StreamInfo) param4;
                try {
                    param1 = ComponentHolder.fetchPlaylistText(componentHolder4, url, request.token);
                } catch (Throwable thr1) {
                    // Any Throwable from the fetch is wrapped by ab.l_2.t instead of escaping this
                    // block.
                    param1 = kotlin.ResultKt.createFailure(thr1);
                }
                // A d9.m_2 result becomes null, so the caller gets the fetched value or null.
                return !(param1 instanceof kotlin.Result.Failure) ? param1 : null;
            case 1:
                kotlin.ResultKt.throwOnFailure(obj);
                kotlinx.coroutines.CoroutineScope coroutineScope1 = (kotlinx.coroutines.CoroutineScope) this.scope;
                PieceBitmaps pieceBitmaps = (PieceBitmaps) param2;
                DirectoryCache directoryCache = (DirectoryCache) pieceBitmaps.directoryCache;
                ReaderContext key = (ReaderContext) param3;
                LedgerBinding ledgerBinding = (LedgerBinding) param4;
                Boolean b3 = (Boolean) directoryCache.runWithReceipt(key, new ActionFunction(pieceBitmaps, coroutineScope1, ledgerBinding));
                // A null result from runWithReceipt counts as false.
                return b3 != null ? b3.booleanValue() : false;
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.scope;
                // UNDISPATCHED makes each child run in the current thread up to its first
                // suspension point before this block continues.
                kotlinx.coroutines.CoroutineStart start = kotlinx.coroutines.CoroutineStart.UNDISPATCHED;
                o1.f0_2 player = (o1.f0_2) param2;
                kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, start, new y.d0(player, (y.y0_2) param3, null, 0));
                kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, start, new CacheCoroutine(player, (c0.n0_2) param4, null, 24));
                // Returns unit right after starting both children, without waiting for them.
                return kotlin.Unit.INSTANCE;
        }
    }
}
