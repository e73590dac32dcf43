/*
 * The empty companion object of ExpiringValue (its static Companion field); it holds no members.
 */
package app.torrent2;

public final class ExpiringValueCompanion {
}
