/*
 * How the active stream is tied to a session's plan: BoundStream while the stream is bound under a
 * key, UnboundStream otherwise. SessionAccessor.plan counts a bound stream only while its key is
 * the session's current one and the stream is still the active one.
 */
package streaming

sealed interface StreamBinding

class BoundStream(val key: StreamKey) : StreamBinding

data object UnboundStream : StreamBinding
