/*
 * Calls UiUtils.showLoadingIndicator when $r8$classId is 0 and UiUtils.showRetryButton otherwise,
 * passing the stored content, the first argument as p_2, and j0.d_2.Z(changed | 1). It always
 * returns b0_2.a.
 */
package app.ui.compose;

import app.ui2.UiUtils;

import kotlin.Unit;

import app.background.task.p_2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function2;

public final class ComposableThunk implements Function2 {
    public final Function0 content;
    public final int $r8$classId;
    public final int changed;

    public ComposableThunk(int changed, int classId, Function0 content) {
        this.$r8$classId = classId;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int classId = $r8$classId;
        final p_2 content = (p_2) obj;
        ((Integer) obj2).intValue();
        switch (classId) {
            case 0:
                // changed | 1 sets the low bit, so 6 becomes 7 and 7 stays 7.
                UiUtils.showLoadingIndicator(this.content, content, j0.d_2.Z(this.changed | 1));
                break;
            default:
                UiUtils.showRetryButton(this.content, content, j0.d_2.Z(this.changed | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
