/*
 * Implements j0.g0_2 by running the wrapped no-argument action in a(). Every variant takes the
 * same path, so the variant has no effect on behaviour.
 */
package app.player;

public final class ActionCallback implements androidx.compose.runtime.DisposableEffectResult {

    public final int variant;
    public final kotlin.jvm.functions.Function0 action;

    public ActionCallback(int variant, kotlin.jvm.functions.Function0 action) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final void dispose() {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                break;
            case 1:
                this.action.invoke();
                break;
            case 2:
                this.action.invoke();
                break;
            default:
                this.action.invoke();
                break;
        }
    }
}
