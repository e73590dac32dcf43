/*
 * Tags a next-episode target with its playback generation; matches requires both to equal the
 * stamp's.
 */
package app.tvdetails

data class NextEpisodeStamp(
    val playbackGeneration: Long,
    val target: EpisodeTarget,
) {
    fun matches(generation: Long, episode: PlaybackItem): Boolean =
        generation == playbackGeneration &&
            (episode as? EpisodeItem)?.let { EpisodeTarget(it.number, it.name, it.source.id) } == target
}
