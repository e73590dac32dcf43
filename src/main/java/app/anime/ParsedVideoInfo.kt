/*
 * Holds technical video stream details, each nullable so any may be absent.
 */
package app.anime

data class ParsedVideoInfo(
    val codec: String?,
    val resolution: String?,
    val fps: Double?,
    val bitrateKbps: Int?,
    val hdr: String?,
    val bitDepth: Int?
)
