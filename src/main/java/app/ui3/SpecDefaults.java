/*
 * Holds one shared b_2 default built from RetryButtonContent.instance.
 */
package app.ui3;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class SpecDefaults {
    public static final ComposableLambdaImpl DefaultStyle = new ComposableLambdaImpl(1514364839, false, RetryButtonContentKt.getRetryButtonContent());
}
