/*
 * Two shared r0.b_2 keys, created once at class load, built with ButtonSlotContent.WATCH_ALT and
 * CANCEL_ALT.
 */
package app.player;

public abstract class PlayerKeys {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl keyOne = new androidx.compose.runtime.internal.ComposableLambdaImpl(17282896, false, ButtonSlotContent.WATCH_ALT);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl keyTwo = new androidx.compose.runtime.internal.ComposableLambdaImpl(-309947833, false, ButtonSlotContent.CANCEL_ALT);
}
