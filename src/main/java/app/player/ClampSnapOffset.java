/*
 * Computes a snap offset that keeps content within a margin of fraction×f3 at each end of f3, or
 * scrolls back by the current position when everything fits.
 */
package app.player;

import app.stream.ScrollState;

import snapping.SnapOffset;

public final class ClampSnapOffset implements SnapOffset {
    public final float fraction;
    public final ScrollState scroller;

    public ClampSnapOffset(float f, ScrollState scrollState) {
        this.fraction = f;
        this.scroller = scrollState;
    }

    @Override
    public final float calculateOffset(float f, float f2, float f3) {
        float f4 = this.fraction * f3;
        float f5 = f + f2;
        ScrollState scrollState = this.scroller;
        if (scrollState.position.getIntValue() + f + f2 <= f3) {
            return -(float) scrollState.position.getIntValue();
        }
        // Example with fraction 0.1 and f3 100, giving a margin of 10. At position 5, f 30 and f2
        // 70 the sum is 105, which overflows. f2 70 is not above 80, and f 30 is not below 10. f5
        // 100 exceeds 90, so the result is 10.
        if (f2 > f3 - (2 * f4)) {
            return f - f4;
        }
        if (f < f4) {
            return f - f4;
        }
        float f6 = f3 - f4;
        return f5 > f6 ? f5 - f6 : 0.0f;
    }
}
