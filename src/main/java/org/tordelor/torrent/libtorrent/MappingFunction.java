/*
 * Adapts a wrapped r9.c_2 to java.util.function.Function: apply forwards its argument and casts
 * the result to the type selected by kind.
 */
package org.tordelor.torrent.libtorrent;

import java.util.function.Function;

public final class MappingFunction implements Function {
    public final int kind;
    public final kotlin.jvm.functions.Function1 source;

    public MappingFunction(kotlin.jvm.functions.Function1 function1, int switching) {
        this.kind = switching;
        this.source = function1;
    }

    @Override
    public final Object apply(Object obj) {
        // Each kind also casts source to a specific class, so a source of the wrong class fails
        // with ClassCastException; kinds 7, 8 and every value outside 0 to 8 behave the same.
        switch (this.kind) {
            case 0:
                return ((ActionRouter) this.source).invoke(obj);
            case 1:
                return ((ActionRouter) this.source).invoke(obj);
            case 2:
                return (Integer) ((LambdaDispatcher) this.source).invoke(obj);
            case 3:
                ((ValueTransform) this.source).invoke(obj);
                return 0L;
            case 4:
                return ((kotlin.jvm.functions.Function1) this.source).invoke(obj);
            case 5:
                return ((LambdaDispatcher) this.source).invoke(obj);
            case 6:
                return ((SwitchLambda) this.source).invoke(obj);
            case 7:
                return ((kotlin.jvm.functions.Function1) this.source).invoke(obj);
            case 8:
                return ((kotlin.jvm.functions.Function1) this.source).invoke(obj);
            default:
                return ((kotlin.jvm.functions.Function1) this.source).invoke(obj);
        }
    }
}
