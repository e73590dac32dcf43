/*
 * Layout policy that ignores its children and reports the smallest size the constraints allow,
 * with no alignment lines and NodeLambda.NO_PLACEMENT as the placement block. For example,
 * constraints with a minimum of 40x0 give a 40x0 result.
 */
package app.stream;

import collections.EmptyMapping;

import java.util.List;

import ui.layout.LayoutResult;
import ui.layout.LayoutScope;
import ui.layout.MeasurePolicyNode;
import ui.unit.ConstraintsUtil;

public final class EmptyMeasurePolicy implements MeasurePolicyNode {
    public static final EmptyMeasurePolicy INSTANCE = new EmptyMeasurePolicy();
    @Override
    public final LayoutResult measure(LayoutScope scope, List list, long constraints) {
        final int width = ConstraintsUtil.minWidth(constraints);
        final int height = ConstraintsUtil.minHeight(constraints);
        final NodeLambda place = NodeLambda.NO_PLACEMENT;
        return scope.result(width, height, EmptyMapping.INSTANCE, place);
    }
}
