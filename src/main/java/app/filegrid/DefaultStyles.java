/*
 * Holds one shared r0.b_2, built once from GridItemContent.content when the class loads.
 */
package app.filegrid;

public abstract class DefaultStyles {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl defaultStyle = new androidx.compose.runtime.internal.ComposableLambdaImpl(-935790312, false, GridItemContent.INSTANCE);
}
