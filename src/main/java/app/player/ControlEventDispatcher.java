/*
 * A no-argument callback that sends one fixed value to the wrapped one-argument callback, chosen
 * by variant, and then returns the unit value.
 */
package app.player;

import app.tvdetails.NavigationEvent;

public final class ControlEventDispatcher implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final kotlin.jvm.functions.Function1 callback;

    public ControlEventDispatcher(kotlin.jvm.functions.Function1 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Variant 0 sends the Back navigation event, 1 and 2 both send Share, 3 sends FromStart, 6
        // sends the default route and only 7 sends TRUE. Variants 4, 5 and any number not listed
        // send FALSE.
        switch (this.variant) {
            case 0:
                this.callback.invoke(NavigationEvent.Back);
                break;
            case 1:
                this.callback.invoke(BufferCeiling.Share);
                break;
            case 2:
                this.callback.invoke(BufferCeiling.Share);
                break;
            case 3:
                this.callback.invoke(BufferCeiling.FromStart);
                break;
            case 4:
                this.callback.invoke(Boolean.FALSE);
                break;
            case 5:
                this.callback.invoke(Boolean.FALSE);
                break;
            case 6:
                this.callback.invoke(AppRoute.DEFAULT);
                break;
            case 7:
                this.callback.invoke(Boolean.TRUE);
                break;
            default:
                this.callback.invoke(Boolean.FALSE);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
