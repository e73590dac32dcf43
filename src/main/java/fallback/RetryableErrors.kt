/*
 * The playback error codes for which the same source is prepared again (RetrySame) once no other
 * node is left: network failures, a live window left behind, a malformed container and a decoder
 * failure. TvPlayerState and PlaybackListener check an error's code against it.
 */
package fallback

import androidx.media3.common.PlaybackException

val RETRYABLE_ERROR_CODES: Set<Int> = setOf(
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
    PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW,
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
    PlaybackException.ERROR_CODE_DECODING_FAILED,
)
