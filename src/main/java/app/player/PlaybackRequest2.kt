/*
 * One request for a playable source: the node URL to open and the stream token that goes with it
 * (sent by HlsMediaSourceFactory as the hls_token cookie). SourceFactory implementations turn it
 * into a Media3 MediaSource; the torrent factory ignores it.
 */
package app.player

class PlaybackRequest2(
    @JvmField val url: String,
    @JvmField val token: String?,
)
