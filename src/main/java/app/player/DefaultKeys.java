/*
 * One shared r0.b_2, created at class load from ButtonSlotContent.DELETE.
 */
package app.player;

public abstract class DefaultKeys {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl defaultKey = new androidx.compose.runtime.internal.ComposableLambdaImpl(-2006492718, false, ButtonSlotContent.DELETE);
}
