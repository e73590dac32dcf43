/*
 * What the node fallback logic decides after an error or a stall: stay on the node, refresh the
 * stream token, prepare the same source again, give up, or move on (app.audio.SwitchNode, which
 * StallTracker builds). PlaybackListener turns a decision into a player action through actionFor.
 */
package fallback

interface FallbackDecision

/** Nothing to do: playback stays on the current node. */
object StayOnNode : FallbackDecision

/** The node answered 403/410: the stream token is fetched again and the same node reloaded. */
object RefreshToken : FallbackDecision

/** A retryable decoder error: the same source is prepared again. */
object RetrySame : FallbackDecision

/** No node and no retry is left: the error is reported. */
object GiveUp : FallbackDecision

/** Why playback left a node: a playback error or repeated rebuffering. */
enum class FallbackReason { ERROR, REBUFFER }
