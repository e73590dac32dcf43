/*
 * Groups a season's episodes with nullable counts of playable, downloadable and total episodes.
 */
package app.anime

import java.util.ArrayList

data class Season(
    val number: Int,
    val episodes: ArrayList<Episode>,
    val episodesPlayable: Int?,
    val episodesDownloadable: Int?,
    val episodesTotal: Int?,
)
