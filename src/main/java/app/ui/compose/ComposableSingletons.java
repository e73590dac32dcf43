/*
 * Wraps each VerifyingTitleContent instance in a b_2 with a fixed int and false; the preview
 * instance displays contentLambda.
 */
package app.ui.compose;

import r0.b_2;

public abstract class ComposableSingletons {
    public static final b_2 contentLambda = new b_2(1864066579, VerifyingTitleContent.contentInstance, false);
    public static final b_2 previewLambda = new b_2(-285413247, VerifyingTitleContent.previewInstance, false);
}
