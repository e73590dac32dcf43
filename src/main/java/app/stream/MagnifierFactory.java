/*
 * Chooses the PlaybackCallback built for a view, and whether that kind reports zoom support.
 */
package app.stream;

import android.view.View;

import ui.unit.ScreenDensity;

/** A factory interface for magnifier platform implementations. */
public interface MagnifierFactory {

    public abstract boolean supportsZoom();

    public abstract PlaybackCallback create(View view, ScreenDensity density);
}
