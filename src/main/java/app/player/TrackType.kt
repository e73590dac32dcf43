/*
 * The sections of the track panel, in the order the panel shows them: source quality, audio,
 * subtitles. PanelCursor holds one; CursorNavigator keeps only the sections that have items.
 */
package app.player

enum class TrackType { Quality, Audio, Subtitles }
