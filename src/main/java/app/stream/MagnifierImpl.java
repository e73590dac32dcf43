/*
 * Thin PlaybackCallback over android.widget.Magnifier; positions arrive as single longs and are
 * split into x and y with OffsetValue.
 */
package app.stream;

import android.widget.Magnifier;

import geometry.OffsetValue;

import androidx.compose.ui.util.InlineClassHelperKt;

public class MagnifierImpl implements PlaybackCallback {
    public final Magnifier magnifier;

    public MagnifierImpl(Magnifier magnifier) {
        this.magnifier = magnifier;
    }

    @Override
    public void show(long pressPosition, long magnifierSize) {
        magnifier.show(OffsetValue.x(pressPosition), OffsetValue.y(pressPosition));
    }


    public final void dismiss() {
        magnifier.dismiss();
    }

    public final long size() {
        // Combines the magnifier's width and height into one long through AppSupport.packInts.
        return InlineClassHelperKt.packInts(magnifier.getWidth(), magnifier.getHeight());
    }

    public final void update() {
        magnifier.update();
    }
}
