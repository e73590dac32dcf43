/*
 * The quality steps a stream or torrent is sorted by, best first: StreamQuality.toQuality maps a
 * label onto one, and SourceUtils.qualityRows groups sources into QualityRow by it in this order.
 */
package app.content

enum class Quality {
    UHD_4K,
    P1080,
    P720,
    P576,
    P480,
    P360
}
