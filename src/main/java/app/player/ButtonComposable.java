/*
 * A composable-content lambda that renders PlayerScreensKt.SearchBox from the captured title,
 * click callback, icon supplier, modifier, description and enabled supplier.
 */
package app.player;

import app.player.ui.PlayerScreensKt;

public final class ButtonComposable implements r9.e_2 {
    public final String title;
    public final r9.c_2 onClick;
    public final r9.a_2 icon;
    public final v0.o_2 modifier;
    public final String contentDescription;
    public final r9.a_2 enabled;

    public ButtonComposable(String title, r9.c_2 onClick, r9.a_2 icon, v0.o_2 modifier, String contentDescription, r9.a_2 enabled, int flags) {
        this.title = title;
        this.onClick = onClick;
        this.icon = icon;
        this.modifier = modifier;
        this.contentDescription = contentDescription;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        j0.p_2 composer = (j0.p_2) obj;
        ((Number) obj2).intValue();
        // The change value passed is the fixed 3073, not anything from the constructor, whose
        // flags argument is not stored.
        PlayerScreensKt.SearchBox(this.title, this.onClick, this.icon, this.modifier, this.contentDescription, this.enabled, composer, j0.d_2.Z(3073));
        return d9.b0_2.a;
    }
}
