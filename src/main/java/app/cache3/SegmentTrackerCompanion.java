/*
 * The empty companion object of SegmentTracker (its static Companion field); it holds no members.
 */
package app.cache3;

public final class SegmentTrackerCompanion {
}
