/*
 * Identifies a next-episode request by file index and a stamp string.
 */
package app.torrent2

data class NextEpisodeRequest(
    val fileIndex: Int,
    val stamp: String
)
