/*
 * Fixed sizes, limits, shape, font weight and alpha used to lay out context menus, all set once by
 * the static initializer.
 */
package o;

import app.content.j0_2;

public abstract class ContextMenuDefaults {
    public static final float dividerHeight;
    public static final long disabledAlpha;
    public static final i2.j_2 fontWeight;
    public static final float horizontalPadding;
    public static final long iconSize;
    public static final float iconSpacing;
    public static final float itemHeight;
    public static final int maxLines;
    public static final float maxWidth;
    public static final float minWidth;
    public static final v0.f_2 shape;
    public static final long textSize;
    public static final float verticalPadding;

    static {
        // Plain floats give the width bounds, item and divider heights, icon spacing and paddings.
        minWidth = 112;
        maxWidth = 280;
        itemHeight = 48;
        dividerHeight = 3;
        iconSpacing = 4;
        shape = v0.b_2.r;
        maxLines = 5;
        horizontalPadding = 12;
        verticalPadding = 8;
        // Text and icon sizes are built with j0_2.C, from 14 and 20.
        textSize = j0_2.C(14);
        fontWeight = i2.j_2.k;
        iconSize = j0_2.C(20);
        // disabledAlpha comes from j0_2.H with a factor of 0.1f.
        disabledAlpha = j0_2.H(4294967296L, 0.1f);
    }
}
