/*
 * Bundles untyped node entries with an optional token, cookie path and HLS details.
 */
package app.anime

data class StreamInfo(
    val nodes: List<Any>,
    val token: String?,
    val cookiePath: String?,
    val hls: StreamHlsInfo?
)
