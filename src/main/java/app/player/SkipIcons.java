/*
 * Holds two shared r0.b_2 constants, one for ButtonSlotContent.DESCRIPTION and one for WATCH.
 */
package app.player;

public abstract class SkipIcons {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl DESCRIPTION_ICON = new androidx.compose.runtime.internal.ComposableLambdaImpl(1480685772, false, ButtonSlotContent.DESCRIPTION);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl WATCH_ICON = new androidx.compose.runtime.internal.ComposableLambdaImpl(-383049277, false, ButtonSlotContent.WATCH);
}
