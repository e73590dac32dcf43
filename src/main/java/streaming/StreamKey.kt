/*
 * Names one stream of one session: the session's id and the stream's. SessionAccessor.plan builds
 * the key of the active stream and checks a bound stream against the session's current key.
 */
package streaming

data class StreamKey(val sessionId: Int, val streamId: Long)
