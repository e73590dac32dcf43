/*
 * Deferred no-argument provider whose kind selects what invoke builds from the shared
 * PreloadManager fields. Each call builds a new result, so nothing is cached between calls.
 */
package app.audio;

import h4.k1_2;
import h4.m1_2;

import java.util.ArrayList;

public final class ProviderThunk implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final PreloadManager source;

    public ProviderThunk(PreloadManager source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        PreloadManager src = source;
        switch (kind) {
            case 0:
                return w4.g_2.b(src.context);
            case 1:
                // Kind 1 passes the main handler, a new CutPlanner, a new NoOpListener and two
                // i4.g_2 objects built with 23 and 24, so repeated calls never share these
                // objects.
                return
                        src.renderersFactory.b(
                                src.mainHandler,
                                new CutPlanner(),
                                new NoOpListener(),
                                new i4.g_2(23),
                                new i4.g_2(24)
                        );
            default:
                // Every kind other than 0 and 1 ends here: each element must be a k1_2 or the cast
                // throws, and the result array keeps the input order and length.
                Object[] arr = (Object[]) src.loadControl.getValue();
                ArrayList list = new ArrayList(arr.length);
                for (Object next : arr) {
                    list.add(((k1_2) next).F());
                }
                return (m1_2[]) list.toArray(new m1_2[0]);
        }
    }
}
