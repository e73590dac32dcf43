/*
 * Pairs a freshly sampled playback state with the locally saved episode progress, dropping the
 * first element of the awaited pair.
 */
package app.tvdetails

import app.content.ResumeState

/**
 * The saved resume pair, or `null` if there is nothing to resume from yet.
 */
suspend fun TvDetailsViewModel.stateResumeWithPair(): Pair<ResumeState, EpisodeProgress>? {
    val state = samplePlaybackState()
    val pair = awaitPair()
    if (pair == null) {
        return null
    }
    val (_, localProgress) = pair
    return state to localProgress
}
