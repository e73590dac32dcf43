/*
 * Holds a single shared r0.b_2 constant built around ButtonSlotContent.CANCEL.
 */
package app.player;

public abstract class ReplayIcons {
    public static final r0.b_2 CANCEL_ICON = new r0.b_2(1423205131, ButtonSlotContent.CANCEL, false);
}
