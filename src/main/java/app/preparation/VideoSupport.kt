/*
 * Whether the device can play a candidate's video track, as MediaUtils.checkVideoSupport decides
 * from the probed tracks: fully, demoted (DemotedState: played, but not as Dolby Vision), or not
 * at all (UnsupportedState with its reason).
 */
package app.preparation

interface VideoSupport

/** Every check passed. */
object FullSupport : VideoSupport
