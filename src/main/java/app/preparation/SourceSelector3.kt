/*
 * Swaps a candidate for the matching entry in the most recently fetched list. Before the first
 * successful refresh, `lookup` passes candidates through unchanged.
 */
package app.preparation

import app.anime.TorrentCandidate

// Подменяет кандидата свежей версией, полученной через [fetch]; каждый id запрашивается не более одного раза.
internal class SourceSelector3(
    private val requireMetadata: Boolean,
    private val fetch: suspend (String) -> List<TorrentCandidate>?,
) {
    private val requested = HashSet<String>()
    private var freshById: Map<String, TorrentCandidate>? = null

    fun lookup(candidate: TorrentCandidate): TorrentCandidate? {
        // No fetch has succeeded yet, so the candidate is returned as it is.
        val freshById = freshById ?: return candidate
        val fresh = freshById[candidate.sourceId]
        // When `requireMetadata` is set, a fresh entry without metadata is treated as missing and
        // null is returned.
        if (fresh != null && (!requireMetadata || fresh.torrentMetadata != null)) {
            return fresh
        }
        return null
    }

    suspend fun refresh(candidate: TorrentCandidate): TorrentCandidate? {
        // A repeated id returns null without fetching again.
        if (!requested.add(candidate.sourceId)) {
            return null
        }
        // A null list throws, but the id stays in `requested`, so it is never fetched again.
        val fresh = fetch(candidate.sourceId) ?: throw SourceRefreshException("fresh torrent sources are unavailable")
        // This replaces the whole map, so entries from earlier fetches are lost.
        freshById = fresh.associateBy { it.sourceId }
        val updated = lookup(candidate)
        // A fresh entry with no `source` gives null.
        if (updated != null && updated.torrentUrl.isNotEmpty()) {
            return updated
        }
        return null
    }
}
