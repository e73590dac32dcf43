/*
 * Extension that forwards to loadCandidates with a null third argument.
 */
package app.tvdetails

internal suspend fun TvDetailsViewModel.watchPlayback(streamUrl: String, anilistId: String) =
    loadCandidates(streamUrl, anilistId, null)
