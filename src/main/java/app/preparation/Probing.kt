/*
 * Event reporting the attempt out of total, the current candidate and those queued after it.
 */
package app.preparation

import app.anime.TorrentCandidate

internal data class Probing(
    val attempt: Int,
    val total: Int,
    val current: TorrentCandidate,
    val upcoming: List<TorrentCandidate>,
) : BrakeAction
