/*
 * Bridges one Function2 object to java.util.function.BiFunction so it can be passed wherever a
 * BiFunction is expected. On every apply call, the kind chosen at construction decides which
 * concrete interface the stored function is cast to and which result type its output is cast to.
 * The wrapped function does all the real work; this class only routes the call.
 */
package org.tordelor.torrent.libtorrent;

import app.actions.MultiActionLambda;
import app.cache2.CacheActivationRequest;
import kotlin.jvm.functions.Function2;
import app.navigation.ActionDispatcher;
import app.player.TorrentTaskAction;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Adapts a two-argument function to {@link BiFunction}; {@code kind} selects the concrete function type.
 */
public final class BiFunctionBridge implements BiFunction {
    public final int kind;
    public final Function2 function;

    public BiFunctionBridge(Function2 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object apply(Object t, Object u) {
        // Kinds 0 and 2 expect an EntryRemover, kind 1 an ActionDispatcher, kinds 3 and 4 a
        // MultiActionLambda, and kind 5 or any other value a TorrentTaskAction; a function of
        // another type fails here with ClassCastException.
        switch (this.kind) {
            case 0: {
                return (RemovalResult) ((EntryRemover)this.function).invoke(t, u);
            }
            case 1: {
                return (DispatchResult) ((ActionDispatcher)this.function).invoke(t, u);
            }
            case 2: {
                return (RemovalResult) ((EntryRemover)this.function).invoke(t, u);
            }
            case 3: {
                return (CacheActivationRequest) ((MultiActionLambda)this.function).invoke(t, u);
            }
            case 4: {
                return (CacheActivationRequest) ((MultiActionLambda)this.function).invoke(t, u);
            }
            case 5: {
                return (Set) ((TorrentTaskAction)this.function).invoke(t, u);
            }
        }
        return (Set) ((TorrentTaskAction)this.function).invoke(t, u);
    }
}
