/*
 * The player's state as it stood when one playback handed over to the next (an episode switch, a
 * reload of the episode's stream, a source swap): whether it was playing and at what speed. The
 * details view model samples it (samplePlaybackState) and it travels unchanged through
 * playEpisode, loadEpisodeStream, beginPlayback and the source selection into the hand-off, so the
 * next source starts as the last one stood; where to start is carried beside it, as a position.
 */
package app.content

data class ResumeState(
    val playWhenReady: Boolean = true,
    val speed: Float = 1f,
)
