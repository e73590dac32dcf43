/*
 * Snapshot of the source picker: candidate items, their support info, unsupported ids, the HLS
 * stream and which sources are current, preparing and playing.
 */
package app.tvdetails

import app.content.CustomItem
import app.anime.HlsStream
import app.content.SourceRecheckState

data class SourceMenu(
    val candidates: List<CustomItem>,
    val supports: List<SourceSupport>,
    val currentSourceId: String?,
    val preparingSourceId: String?,
    val preparingRecheck: SourceRecheckState?,
    val unsupportedSourceIds: Set<String>,
    val hls: HlsStream?,
    val playingSourceId: String?,
) {
    /**
     * Returns the explicit preparingSourceId if set, otherwise the current
     * source while a different source is still playing.
     */
    fun pendingSourceId(): String? {
        preparingSourceId?.let { return it }
        // Example: preparing null, playing "a", current "b" returns "b". If current were also "a",
        // the result is null because nothing is pending.
        val playing = playingSourceId ?: return null
        val current = currentSourceId ?: return null
        return if (current != playing) current else null
    }
}
