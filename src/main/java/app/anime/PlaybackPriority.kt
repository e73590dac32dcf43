/*
 * What the torrent player favours when choosing a source: starting fast or the best picture.
 * Stored by name under PreferenceKeys.playbackPriority; the settings dialog lists every entry.
 */
package app.anime

enum class PlaybackPriority {
    Speed,
    Quality,
}
