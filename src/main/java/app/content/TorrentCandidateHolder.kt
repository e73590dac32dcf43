/*
 * List item wrapping one torrent candidate, printed as Torrent(candidate=…).
 */
package app.content

import app.anime.TorrentCandidate

data class TorrentCandidateHolder(
    val candidate: TorrentCandidate
) : ItemBase {
    override fun toString(): String = "Torrent(candidate=$candidate)"
}
