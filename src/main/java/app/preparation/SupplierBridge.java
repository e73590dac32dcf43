/*
 * A no-argument supplier whose behaviour is picked by kind.
 */
package app.preparation;

import app.format.FormatInfo;
import app.player.ui.UiDispatcher;
import kotlin.jvm.functions.Function0;

public final class SupplierBridge implements Function0 {
    public final UiDispatcher holder;
    public final int kind;

    public SupplierBridge(int kind, UiDispatcher holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Kind 0 hands back holder.content as is. Any other kind reports whether holder.format is
        // non-null, and the cast throws ClassCastException if format holds something other than a
        // FormatInfo.
        switch (this.kind) {
            case 0:
                return this.holder.content;
            default:
                return Boolean.valueOf(((FormatInfo) this.holder.format) != null);
        }
    }
}
