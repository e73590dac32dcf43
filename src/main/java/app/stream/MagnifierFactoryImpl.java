/*
 * Two shared factories that differ only in kind. LEGACY reports no zoom and builds MagnifierImpl,
 * while ZOOM reports zoom and builds ZoomMagnifier; any kind other than 0 behaves like 1.
 */
package app.stream;

import android.view.View;
import android.widget.Magnifier;

import ui.unit.ScreenDensity;

/** Creates plain magnifiers (kind 0) or zooming ones (kind 1). */
public final class MagnifierFactoryImpl implements MagnifierFactory {

    public static final MagnifierFactoryImpl LEGACY = new MagnifierFactoryImpl(0);
    public static final MagnifierFactoryImpl ZOOM = new MagnifierFactoryImpl(1);
    public final int kind;
    public MagnifierFactoryImpl(int kind) {
        this.kind = kind;
    }
    @Override
    public final boolean supportsZoom() {
        switch (this.kind) {
            case 0: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Each call wraps a new android.widget.Magnifier attached to the given view, so no magnifier
     * is shared between callers.
     */
    @Override
    public final PlaybackCallback create(View view, ScreenDensity density) {
        switch (this.kind) {
            case 0: {
                return new MagnifierImpl(new Magnifier(view));
            }
            default: {
                return new ZoomMagnifier(new Magnifier(view));
            }
        }
    }
}
