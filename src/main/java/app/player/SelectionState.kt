/*
 * One entry of the track panel: an audio track (AudioIndex), a subtitle track (SubtitleIndex) or
 * "subtitles off" (SubtitlesOff, always first in its section), or a source (SourceIndex).
 * CursorNavigator lists them per section and finds the cursor's item among them.
 */
package app.player

interface SelectionState

/** The "off" entry that leads the subtitle section. */
object SubtitlesOff : SelectionState
