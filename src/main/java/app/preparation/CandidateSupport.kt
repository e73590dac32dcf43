/*
 * Records a source's Dolby Vision and HDR claims, whether Dolby Vision is usable, and the chosen
 * playback.
 */
package app.preparation

internal data class CandidateSupport(
    val sourceId: String,
    val dolbyVisionClaimed: Boolean,
    val dolbyVisionUsable: Boolean,
    val hdrClaimed: Boolean,
    val dolbyVisionPlayback: DolbyVisionPlayback,
)
