/*
 * One torrent candidate with the score the candidate load gave it; Selected carries the whole
 * scored list beside the candidate that was chosen, so the source menu can show the others in
 * the order they were judged.
 */
package app.tvdetails

import app.anime.TorrentCandidate

data class ScoredCandidate(
    val candidate: TorrentCandidate,
    val score: Int,
)
