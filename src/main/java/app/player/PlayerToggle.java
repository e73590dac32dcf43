/*
 * Single-method contract for toggles that report whether they are available.
 */
package app.player;

public interface PlayerToggle {
    boolean isAvailable();
}
