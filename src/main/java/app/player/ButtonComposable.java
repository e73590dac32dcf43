/*
 * A composable-content lambda that renders PlayerScreensKt.SearchBox from the captured title,
 * click callback, icon supplier, modifier, description and enabled supplier.
 */
package app.player;

import app.player.ui.PlayerScreensKt;

public final class ButtonComposable implements kotlin.jvm.functions.Function2 {
    public final String title;
    public final kotlin.jvm.functions.Function1 onClick;
    public final kotlin.jvm.functions.Function0 icon;
    public final androidx.compose.ui.Modifier modifier;
    public final String contentDescription;
    public final kotlin.jvm.functions.Function0 enabled;

    public ButtonComposable(String title, kotlin.jvm.functions.Function1 onClick, kotlin.jvm.functions.Function0 icon, androidx.compose.ui.Modifier modifier, String contentDescription, kotlin.jvm.functions.Function0 enabled, int flags) {
        this.title = title;
        this.onClick = onClick;
        this.icon = icon;
        this.modifier = modifier;
        this.contentDescription = contentDescription;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // The change value passed is the fixed 3073, not anything from the constructor, whose
        // flags argument is not stored.
        PlayerScreensKt.SearchBox(this.title, this.onClick, this.icon, this.modifier, this.contentDescription, this.enabled, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(3073));
        return kotlin.Unit.INSTANCE;
    }
}
