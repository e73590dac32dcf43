/*
 * Holds one playback progress record and reconciles it with the previous record, keeping its
 * source id and absorbing sub-second changes.
 */
package app.data

data class WatchProgressEntity(
    @JvmField val contentId: String,
    @JvmField val contentType: String,
    @JvmField val title: String,
    @JvmField val poster: String?,
    @JvmField val slug: String,
    @JvmField val positionMs: Long,
    @JvmField val durationMs: Long,
    @JvmField val progressPercent: Float,
    @JvmField val completed: Boolean,
    @JvmField val seasonNumber: Int?,
    @JvmField val episodeNumber: Int?,
    @JvmField val episodeTitle: String?,
    @JvmField val episodeId: String?,
    @JvmField val isNextUp: Boolean = false,
    @JvmField val lastWatchedAt: Long,
    // id источника воспроизведения.
    @JvmField val sourceId: String? = null
) {
    /**
     * Склейка с прежней записью: переносит её [sourceId], если эпизод тот же и длительность
     * отличается не больше чем на секунду; при совпадении эпизода, флагов и секунд позиции
     * и длительности берёт её точные позицию, длительность и процент.
     */
    fun mergeWith(previous: WatchProgressEntity?): WatchProgressEntity {
        // Two null episodeIds count as the same episode. Example: previous duration 60500 and this
        // one 61200 differ by 700, which is at most 1000, so the source id carries over even if
        // positions differ.
        val withSource = if (previous?.sourceId != null && previous.episodeId == episodeId &&
            Math.abs(previous.durationMs - durationMs) <= 1000L
        ) copy(sourceId = previous.sourceId) else this
        // Positions 12345 and 12999 both give second 12, so the previous exact values are kept and
        // an unchanged position produces an equal record.
        if (previous != null && episodeId == previous.episodeId && completed == previous.completed &&
            isNextUp == previous.isNextUp && positionMs / 1000L == previous.positionMs / 1000L &&
            durationMs / 1000L == previous.durationMs / 1000L
        ) {
            return withSource.copy(
                positionMs = previous.positionMs,
                durationMs = previous.durationMs,
                progressPercent = previous.progressPercent
            )
        }
        return withSource
    }
}
