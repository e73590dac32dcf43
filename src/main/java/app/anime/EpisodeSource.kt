/*
 * One place an episode can be played from, as the season answer lists it: the source id, its
 * quality label and its kind (a stream node or a torrent). Episode carries a list of them.
 */
package app.anime

data class EpisodeSource(
    val id: String,
    val quality: String?,
    val type: String?,
)
