/*
 * Which episode a next-episode start was made for: its number, its name and the id of the source
 * it plays from. NextEpisodeStamp compares it with the episode item the player now holds.
 */
package app.tvdetails

data class EpisodeTarget(
    val number: Int,
    val name: String,
    val sourceId: String,
)
