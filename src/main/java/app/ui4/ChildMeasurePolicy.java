/*
 * Measure policy with two shared instances chosen by mode. Mode 0 measures every child with the
 * incoming constraints and places them through a c0.h0_2 layout. Any other mode measures nothing
 * and uses an empty placement. Both report a size from p2.a_2.h and p2.a_2.g of the constraints.
 */
package app.ui4;

import java.util.ArrayList;
import java.util.List;

public final class ChildMeasurePolicy implements s1.g0_2 {
    public static final ChildMeasurePolicy measureChildren = new ChildMeasurePolicy(0);
    public static final ChildMeasurePolicy intrinsicMeasure = new ChildMeasurePolicy(1);
    public final int mode;

    public ChildMeasurePolicy(int mode) {
        this.mode = mode;
    }

    @Override
    public final s1.h0_2 i(s1.i0_2 lookaheadScope, List list, long constraints) {
        switch (this.mode) {
            case 0:
                // The list is presized to the child count. Children are measured in list order,
                // and their results stay in that order for placement.
                ArrayList arrayList = new ArrayList(list.size());
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    arrayList.add(((s1.f0_2) list.get(index)).a(constraints));
                }
                int width = p2.a_2.h(constraints);
                int height = p2.a_2.g(constraints);
                c0.h0_2 layout = new c0.h0_2(6, arrayList);
                return lookaheadScope.o0(width, height, kotlin.collections.MapsKt.emptyMap(), layout);
            default:
                int emptyWidth = p2.a_2.h(constraints);
                int emptyHeight = p2.a_2.g(constraints);
                return lookaheadScope.o0(emptyWidth, emptyHeight, kotlin.collections.MapsKt.emptyMap(), MediaPeriodRecord.emptyPlacement);
        }
    }
}
