/*
 * The empty companion object of RecheckTracker (its static Companion field); it holds no members.
 */
package app.torrent2;

public final class RecheckTrackerCompanion {
}
