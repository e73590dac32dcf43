/*
 * Mutable per-period record for one player: positions in microseconds, byte progress, and prepared
 * and released flags.
 */
package app.preload

import app.torrent2.StorageHandle
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId

internal class PlayerPeriodState(
    val playerId: PlayerId,
    val periodId: MediaPeriodId,
    client: StorageHandle?,
) {
    /**
     * The ClientBinding argument is exposed as a StorageHandle, so ClientBinding must be a subtype
     * of it.
     */
    val client: StorageHandle? = client
    var durationUs: Long = 0
    var startPositionUs: Long = 0
    var endPositionUs: Long = 0
    var requestedPositionUs: Long = 0
    var lastPositionUs: Long = Long.MIN_VALUE
    var lastReportedUs: Long = Long.MIN_VALUE
    var loadedBytes: Long = 0
    var totalBytes: Long = 0
    var pendingSeekUs: Long = -1
    var bufferedUs: Long = 0
    var prepared: Boolean = false
    var released: Boolean = false
}
