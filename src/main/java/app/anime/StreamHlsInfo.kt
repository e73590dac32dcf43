/*
 * Holds optional HLS stream traits: quality, resolution, codec and HDR as text, plus an integer
 * dvProfile.
 */
package app.anime

data class StreamHlsInfo(
    val quality: String?,
    val resolution: String?,
    val codec: String?,
    val streamHdr: String?,
    val dvProfile: Int?
)
