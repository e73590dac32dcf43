/*
 * Wraps a StreamInfo as an HLS stream with a short printed label.
 */
package app.anime

data class HlsStream(val streamInfo: StreamInfo) {
    override fun toString(): String = "Hls(streamInfo=$streamInfo)"
}
