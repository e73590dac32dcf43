/*
 * PlayerToggle that also exposes a PanelCursor through getCursor.
 */
package app.player;

public interface PlaybackAction extends PlayerToggle {
    PanelCursor getCursor();
}
