/*
 * Pairs two lazily invoked bounds with a test of whether an offset leaves at least 16 MiB of room
 * before the end of the size.
 */
package app.preparation;

import kotlin.jvm.functions.Function0;
import lambdas.IndexedFunction;

public final class TimeWindow {
    public static final TimeWindowCompanion Companion = new TimeWindowCompanion();
    public final Function0 lowerBound;
    public final Function0 upperBound;

    public TimeWindow() {
        // The lower bound is an IndexedFunction built with index 2 and the upper bound one built
        // with index 3.
        IndexedFunction function0 = new IndexedFunction(2);
        IndexedFunction function02 = new IndexedFunction(3);
        this.lowerBound = function0;
        this.upperBound = function02;
    }

    // True when size is at least 16 MiB and offset lies in [0, size - 16 MiB].
    public final boolean isWithin(long offset, long size) {
        // Because && short-circuits, the subtraction runs only after size is known to be at least
        // 16 MiB. For example, with size 20971520 (20 MiB), offset 4194304 passes and 4194305
        // fails.
        return offset >= 0 && 16777216L <= size && offset <= size - 16777216L;
    }
}
