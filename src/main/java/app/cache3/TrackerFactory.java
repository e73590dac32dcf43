/*
 * The empty companion object of RefaultTracker (its static Companion field); it holds no members.
 */
package app.cache3;

public final class TrackerFactory {
}
