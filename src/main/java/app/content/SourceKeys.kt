/*
 * The key a source-list entry is known by: a torrent candidate by its sourceId, the HLS entry by
 * "hls" (the id the excluded-id sets and the quality options use for it). TrackLabels marks the
 * current option with it, the cache-limit prompt finds its row with it and the starvation check
 * logs it. The other helpers of SourceUtils.kt (still out of the build) are written over sources
 * the build does not have; this holds the one the built callers ask for.
 */
package app.content

object SourceUtils {
    fun sourceKind(item: ItemBase): String = when (item) {
        is CustomItem -> "hls"
        is TorrentCandidateHolder -> item.candidate.sourceId
    }
}
