/*
 * One shared r0.b_2, created at class load from ButtonSlotContent.DELETE.
 */
package app.player;

public abstract class DefaultKeys {
    public static final r0.b_2 defaultKey = new r0.b_2(-2006492718, ButtonSlotContent.DELETE, false);
}
