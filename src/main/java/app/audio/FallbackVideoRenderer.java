/*
 * Video renderer that hands every constructor argument to its base unchanged and overrides only
 * f(), which reports true when either Q0.k() or m0() does.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;

public final class FallbackVideoRenderer extends j4.x0_2 {
    public FallbackVideoRenderer(Context context, o4.k_2 adapterFactory, o4.s_2 codecSelector, Handler handler, j4.x_2 listener, j4.d0 renderConfig) {
        super(context, adapterFactory, codecSelector, handler, listener, renderConfig);
    }

    @Override
    public final boolean f() {
        return Q0.k() || m0();
    }
}
