/*
 * Holds a single shared r0.b_2 constant built around ButtonSlotContent.CANCEL.
 */
package app.player;

public abstract class ReplayIcons {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl CANCEL_ICON = new androidx.compose.runtime.internal.ComposableLambdaImpl(1423205131, false, ButtonSlotContent.CANCEL);
}
