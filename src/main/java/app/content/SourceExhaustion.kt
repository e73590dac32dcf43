/*
 * Records one generation's url, playback position, frame state and retry kind.
 */
package app.content

internal data class SourceExhaustion(
    val generation: Long,
    val url: String,
    val positionMs: Long,
    val durationMs: Long?,
    val hadFrame: Boolean,
    val kind: RetryAction
) {
    /** The playback this exhaustion belongs to: its generation. */
    val playbackId: Long get() = generation

    /** A permanent exhaustion is not retried. */
    val permanent: Boolean get() = kind == RetryAction.Permanent
}
