/*
 * Wraps an r9.c_2 function as a java.util.function.Predicate. The kind chosen at construction
 * decides which concrete type the delegate is cast to before it is called: 0 means ItemFilter, 1
 * means e9.a_2, and any other kind means EntryFilter.
 */
package org.tordelor.torrent.libtorrent;

import java.util.function.Predicate;

public final class PredicateAdapter2 implements Predicate {
    public final int kind;
    public final kotlin.jvm.functions.Function1 delegate;

    public PredicateAdapter2(kotlin.jvm.functions.Function1 function, int kind) {
        this.kind = kind;
        this.delegate = function;
    }

    @Override
    public final boolean test(Object value) {
        switch (this.kind) {
            case 0:
                // The delegate must really be the type that kind selects, or the cast throws
                // ClassCastException. A null result throws NullPointerException when it is
                // unboxed.
                return (Boolean) ((kotlin.jvm.functions.Function1) this.delegate).invoke(value);
            case 1:
                return (Boolean) ((kotlin.jvm.functions.Function1) this.delegate).invoke(value);
            default:
                return (Boolean) ((kotlin.jvm.functions.Function1) this.delegate).invoke(value);
        }
    }
}
