/*
 * Holds the candidates with the current source, its file bytes, insertion-ordered excluded ids and
 * duration.
 */
package app.content

import app.anime.TorrentCandidate

internal data class TorrentShowSources(
    val candidates: List<TorrentCandidate>,
    val currentSourceId: String?,
    val currentFileBytes: Long,
    val excluded: LinkedHashSet<String>,
    val durationMs: Long
)
