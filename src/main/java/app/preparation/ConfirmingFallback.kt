/*
 * Event naming the current candidate and the alternatives that could replace it.
 */
package app.preparation

import app.anime.TorrentCandidate

internal data class ConfirmingFallback(
    val current: TorrentCandidate,
    val alternatives: ArrayList<TorrentCandidate>,
) : BrakeAction
