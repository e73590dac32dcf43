/*
 * Holds one shared r0.b_2 constant built around ButtonSlotContent.SERIES.
 */
package app.player;

public abstract class FullscreenIcons {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl SERIES_ICON = new androidx.compose.runtime.internal.ComposableLambdaImpl(-591839240, false, ButtonSlotContent.SERIES);
}
