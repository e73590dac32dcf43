/*
 * Exposes candidateLabel as a function object from a TorrentCandidate to its label string.
 */
package app.content

import app.anime.TorrentCandidate

/** Function reference to [candidateLabel]. */
internal object CandidateLabelAdapter : (TorrentCandidate) -> String {
    override fun invoke(candidate: TorrentCandidate): String = candidateLabel(candidate)
}
