/*
 * Describes one episode by number and title, with optional duration, image and air date, an
 * availability status and sources that default to empty.
 */
package app.anime

data class Episode(
    val id: String,
    val number: Int,
    val title: String,
    val duration: String?,
    val durationMinutes: Int?,
    val still: String?,
    val sources: List<EpisodeSource> = emptyList(),
    val status: EpisodeAvailability,
    val airDate: String?
)
