/*
 * Builds a display name for an audio track from its Format, preferring a label or language, then
 * the codec, then the track's position.
 */
package app.player

import androidx.media3.common.Format
import app.audio.LanguageNameUtil.DISPLAY_LOCALE
import app.audio.LanguageNameUtil.getLanguageLabel

/**
 * Label an audio track from ExoPlayer [Format] metadata: the [Format.label] if it is not blank, else the
 * language name, with the channel layout added for more than two channels; without either, the codec name
 * with the channel layout, or a numbered fallback.
 */
fun audioTrackLabel(format: Format, index: Int): String = run {
    val langTag = DISPLAY_LOCALE
    // Zero or negative counts, including Media3's unset value, count as unknown and produce no
    // channel suffix.
    val channelCount = format.channelCount.takeIf { it > 0 }
    val channelLabel = channelCount?.let {
        when (it) {
            8 -> "7.1"
            6 -> "5.1"
            2 -> "2.0"
            1 -> "моно"
            else -> "$it кан."
        }
    }
    val langLabel = format.label?.takeIf { it.isNotBlank() } ?: getLanguageLabel(format)
    // Channels are added to a language only above two: six channels give "<language> · 5.1", while
    // a stereo track shows the language alone.
    if (langLabel != null && channelCount != null && channelCount > 2) {
        langLabel + " · " + channelLabel
    } else {
        when {
            langLabel != null -> langLabel
            else -> {
                val codecName = when (format.sampleMimeType) {
                    "audio/eac3-joc" -> "E-AC-3"
                    "audio/eac3" -> "E-AC-3"
                    "audio/ac3" -> "AC-3"
                    "audio/true-hd" -> "TrueHD"
                    "audio/vnd.dts.hd" -> "DTS"
                    "audio/vnd.dts" -> "DTS"
                    "audio/mp4a-latm" -> "AAC"
                    "audio/mpeg" -> "MP3"
                    "audio/opus" -> "Opus"
                    "audio/vorbis" -> "Vorbis"
                    "audio/flac" -> "FLAC"
                    "audio/raw" -> "PCM"
                    else -> null
                }
                val codec = codecName?.let {
                    if (channelLabel != null) "$it $channelLabel" else it
                }
                // With no language and an unlisted MIME type, the fallback is 1-based, so index 0
                // becomes "Дорожка 1". A known codec gets the layout when the count is known, so
                // audio/ac3 with 6 channels gives "AC-3 5.1".
                codec ?: ("Дорожка " + (index + 1))
            }
        }
    }
}
