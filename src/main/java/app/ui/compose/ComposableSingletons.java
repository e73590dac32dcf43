/*
 * Wraps each VerifyingTitleContent instance in a ComposableLambdaImpl with a fixed int and false;
 * the preview instance displays contentLambda (UpdateDialogs.showPreview opens it).
 */
package app.ui.compose;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons {
    public static final ComposableLambdaImpl contentLambda = new ComposableLambdaImpl(1864066579, false, VerifyingTitleContent.contentInstance);
    public static final ComposableLambdaImpl previewLambda = new ComposableLambdaImpl(-285413247, false, VerifyingTitleContent.previewInstance);
}
