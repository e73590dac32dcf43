/*
 * Holds two shared r0.b_2 constants, one for ButtonSlotContent.DESCRIPTION and one for WATCH.
 */
package app.player;

public abstract class SkipIcons {
    public static final r0.b_2 DESCRIPTION_ICON = new r0.b_2(1480685772, ButtonSlotContent.DESCRIPTION, false);
    public static final r0.b_2 WATCH_ICON = new r0.b_2(-383049277, ButtonSlotContent.WATCH, false);
}
