/*
 * Holds one shared r0.b_2 constant built around ButtonSlotContent.SERIES.
 */
package app.player;

public abstract class FullscreenIcons {
    public static final r0.b_2 SERIES_ICON = new r0.b_2(-591839240, ButtonSlotContent.SERIES, false);
}
