/*
 * Empty final class that holds no state and declares no members.
 */
package app.preload;

public final class PreloadBufferCompanion {
}
