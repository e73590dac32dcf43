/*
 * Calls UpdateDialogs.showLoadingIndicator when $r8$classId is 0 and UpdateDialogs.showContentList
 * otherwise (the restart of either dialog), passing the stored content, the first argument as the
 * Composer, and updateChangedFlags(changed | 1). It always returns Unit.
 */
package app.ui.compose;

import app.ui2.UpdateDialogs;

import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.runtime.RecomposeScopeImplKt;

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
        final Composer content = (Composer) obj;
        ((Integer) obj2).intValue();
        switch (classId) {
            case 0:
                // changed | 1 sets the low bit, so 6 becomes 7 and 7 stays 7.
                UpdateDialogs.INSTANCE.showLoadingIndicator(this.content, content, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            default:
                UpdateDialogs.INSTANCE.showContentList(this.content, content, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
