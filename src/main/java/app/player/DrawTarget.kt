/*
 * Where a seek selection (Selection, SelectionHolder) was opened: over the torrent wait screen or
 * resume prompt (Waiting), or over running playback (Playback). ScrubProgress draws either.
 */
package app.player

enum class DrawTarget { Waiting, Playback }
