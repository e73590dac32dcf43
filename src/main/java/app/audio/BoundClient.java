/*
 * The answer of CutPlanner.chooseCut for a position carried from one source to another: Carry
 * (where playback continues on the target) or OtherCut (the durations differ too much, so the
 * target is another cut and the position does not carry).
 */
package app.audio;

public interface BoundClient {
}
