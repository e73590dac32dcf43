/*
 * Snap offset that always returns f minus fraction×f3; for example, fraction 0.5, f 40 and f3 100
 * give -10.
 */
package app.player;

import snapping.SnapOffset;

public final class FractionSnapOffset implements SnapOffset {
    public final float fraction;

    public FractionSnapOffset(float f) {
        this.fraction = f;
    }

    @Override
    public final float calculateOffset(float f, float f2, float f3) {
        return f - (f3 * this.fraction);
    }
}
