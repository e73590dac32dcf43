/*
 * What the settings page's next-episode card shows (SettingsScreen's nextEpisode; the card is drawn
 * only while one is given): its title and the line under it.
 */
package app.anime

data class NextEpisodeInfo(
    val title: String,
    val description: String,
)
