/*
 * Holds chosen audio and subtitle tracks for a content id, with an optional season number.
 */
package app.anime

data class PlayerPreferences(
    val contentId: String,
    val seasonNumber: Int?,
    val audioTrack: String?,
    val subtitleTrack: String?,
)
