/*
 * Two shared r0.b_2 keys, created once at class load, built with ButtonSlotContent.WATCH_ALT and
 * CANCEL_ALT.
 */
package app.player;

public abstract class PlayerKeys {
    public static final r0.b_2 keyOne = new r0.b_2(17282896, ButtonSlotContent.WATCH_ALT, false);
    public static final r0.b_2 keyTwo = new r0.b_2(-309947833, ButtonSlotContent.CANCEL_ALT, false);
}
