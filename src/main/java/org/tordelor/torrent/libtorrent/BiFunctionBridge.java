/*
 * Bridges one Function2 object to java.util.function.BiFunction so it can be passed wherever a
 * BiFunction is expected. On every apply call, the kind chosen at construction decides which
 * concrete interface the stored function is cast to and which result type its output is cast to.
 * The wrapped function does all the real work; this class only routes the call.
 */
package org.tordelor.torrent.libtorrent;

import app.cache2.CacheActivationRequest;
import app.cache2.RemovalResult;
import kotlin.jvm.functions.Function2;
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
        // Kinds 0 and 2 come from an entry remover, kind 1 from an ActionDispatcher (kind 9, a
        // TaskEntry or null), kinds 3 and 4 from a MultiActionLambda, and kind 5 or any other value
        // from a task action; a result of another type fails here with ClassCastException.
        switch (this.kind) {
            case 0: {
                return (RemovalResult) this.function.invoke(t, u);
            }
            case 1: {
                return (TaskEntry) this.function.invoke(t, u);
            }
            case 2: {
                return (RemovalResult) this.function.invoke(t, u);
            }
            case 3: {
                return (CacheActivationRequest) this.function.invoke(t, u);
            }
            case 4: {
                return (CacheActivationRequest) this.function.invoke(t, u);
            }
            case 5: {
                return (Set) this.function.invoke(t, u);
            }
        }
        return (Set) this.function.invoke(t, u);
    }
}
