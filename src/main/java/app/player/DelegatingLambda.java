/*
 * Two call shapes in one class. Id 0 forwards the title, selected flag, click callback and
 * modifier to AppHelpers.SelectableChipRow with j0.d_2.Z of $$changed with bit 0 set. Id 1
 * forwards them to md.p_2.a with j0.d_2.Z of 7 and $$changed as an extra int.
 */
package app.player;

public final class DelegatingLambda implements kotlin.jvm.functions.Function2 {

    public final int $r8$classId;
    public final String $title;
    public final boolean $selected;
    public final kotlin.jvm.functions.Function0 $onClick;
    public final androidx.compose.ui.Modifier $modifier;
    public final int $$changed;

    /**
     * Takes $$changed first and the selected flag last, while the other constructor uses a
     * different order, so check which constructor a call site uses.
     */
    public DelegatingLambda(final int $$changed, final String $title, final kotlin.jvm.functions.Function0 $onClick, final androidx.compose.ui.Modifier $modifier, final boolean $selected) {
        this.$r8$classId = 0;
        this.$title = $title;
        this.$selected = $selected;
        this.$onClick = $onClick;
        this.$modifier = $modifier;
        this.$$changed = $$changed;
    }

    /**
     * The last argument becomes $$changed, which invoke passes to md.p_2.a without conversion.
     */
    public DelegatingLambda(final String title, final boolean selected, final kotlin.jvm.functions.Function0 onClick, final androidx.compose.ui.Modifier modifier, final int changed, final int $$changed) {
        this.$r8$classId = 1;
        this.$title = title;
        this.$selected = selected;
        this.$onClick = onClick;
        this.$modifier = modifier;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        switch ($r8$classId) {
            case 0:
                {
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                    ((Integer) obj2).intValue();
                    int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags($$changed | 0x1);
                    OptionRows.ChoiceRow($title, $selected, $onClick, $modifier, composer, changed);
                    break;
                }
            default:
                {
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                    ((Integer) obj2).intValue();
                    int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(7);
                    md.p_2.a($title, $selected, $onClick, $modifier, composer, changed, $$changed);
                    break;
                }
        }
        return kotlin.Unit.INSTANCE;
    }
}
