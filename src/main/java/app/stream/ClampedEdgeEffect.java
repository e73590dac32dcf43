/*
 * Platform EdgeEffect that records a maxDistance derived from the screen density. It zeroes
 * pullDistance on every absorb, pull and release before the platform behaviour runs.
 */
package app.stream;

import android.content.Context;
import android.widget.EdgeEffect;

import app.ui.ContentUtils;

public final class ClampedEdgeEffect extends EdgeEffect {
    public final float maxDistance;
    public float pullDistance;

    public ClampedEdgeEffect(Context context) {
        super(context);
        // The density scale times one, fixed at construction, so a later density change is not
        // reflected.
        this.maxDistance = ContentUtils.createDensity(context).scale * 1;
    }

    @Override
    public final void onAbsorb(int velocity) {
        pullDistance = 0.0F;
        super.onAbsorb(velocity);
    }

    @Override
    public final void onPull(float deltaDistance, float displacement) {
        pullDistance = 0.0F;
        super.onPull(deltaDistance, displacement);
    }

    @Override
    public final void onPull(float deltaDistance) {
        pullDistance = 0.0F;
        super.onPull(deltaDistance);
    }

    @Override
    public final void onRelease() {
        pullDistance = 0.0F;
        super.onRelease();
    }
}
