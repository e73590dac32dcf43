/*
 * Immutable pairing of a period with a position in microseconds, possibly a placeholder.
 */
package app.preload

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId

internal class PeriodPosition(
    val periodId: MediaPeriodId,
    val positionUs: Long,
    val isPlaceholder: Boolean,
)
