/*
 * Captures a title, a subtitle, checked and enabled flags, two r9.a_2 callbacks and a modifier.
 * Each invoke passes them to AppHelpers.SettingToggleRow with the j0.p_2 first argument and
 * j0.d_2.Z of 1 as the final int. The captured values are fixed at construction, so a changed
 * title or flag needs a new instance.
 */
package app.player;

public final class StringLambda implements kotlin.jvm.functions.Function2 {

    public final String $title;
    public final String $subtitle;
    public final boolean $checked;
    public final boolean $enabled;
    public final kotlin.jvm.functions.Function0 $onCheckedChange;
    public final kotlin.jvm.functions.Function0 $onNavigate;
    public final androidx.compose.ui.Modifier $modifier;

    public StringLambda(final String title, final String subtitle, final boolean checked, final boolean enabled, final kotlin.jvm.functions.Function0 onCheckedChange, final kotlin.jvm.functions.Function0 onNavigate, final androidx.compose.ui.Modifier modifier, final int $changed$) {
        this.$title = title;
        this.$subtitle = subtitle;
        this.$checked = checked;
        this.$enabled = enabled;
        this.$onCheckedChange = onCheckedChange;
        this.$onNavigate = onNavigate;
        this.$modifier = modifier;
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) p1;
        ((Integer) p2).intValue();
        OptionRows.OptionRow(this.$title, this.$subtitle, this.$checked, this.$enabled, this.$onCheckedChange, this.$onNavigate, this.$modifier, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
        return kotlin.Unit.INSTANCE;
    }
}
