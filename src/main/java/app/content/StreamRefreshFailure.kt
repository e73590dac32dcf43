/*
 * Refresh failure for one generation and url, with a serial and a fallback flag.
 */
package app.content

internal data class StreamRefreshFailure(
	val generation: Long,
	val url: String,
	val mayTryAnotherSource: Boolean,
	val serial: Long
)
