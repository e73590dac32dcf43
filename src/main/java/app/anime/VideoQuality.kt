/*
 * The release quality a catalogue entry is listed with (for example "1080p" or "WEB-DL"), kept as
 * the server's label. Movie and Series carry it.
 */
package app.anime

data class VideoQuality(val label: String)
