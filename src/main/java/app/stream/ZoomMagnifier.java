/*
 * MagnifierImpl variant whose show also places the magnifier window when a center is given.
 */
package app.stream;

import android.widget.Magnifier;

import app.about.AboutScreenKt;

import geometry.OffsetValue;

/**
 * A magnifier that can also be shown at a separate magnifier center.
 */
public final class ZoomMagnifier extends MagnifierImpl {
    public ZoomMagnifier(Magnifier magnifier) {
        super(magnifier);
    }

    @Override
    public final void show(long sourceCenter, long magnifierCenter) {
        if (!Float.isNaN(Float.NaN)) {
            this.magnifier.setZoom(Float.NaN);
        }
        // With a specified magnifierCenter, the four-coordinate Magnifier.show positions both the
        // source and the window. Otherwise only the source is given, and the platform chooses
        // where the window appears.
        if (AboutScreenKt.isSpecifiedSize(magnifierCenter)) {
            this.magnifier.show(
                    OffsetValue.x(sourceCenter),
                    OffsetValue.y(sourceCenter),
                    OffsetValue.x(magnifierCenter),
                    OffsetValue.y(magnifierCenter)
            );
        } else {
            this.magnifier.show(OffsetValue.x(sourceCenter), OffsetValue.y(sourceCenter));
        }
    }
}
