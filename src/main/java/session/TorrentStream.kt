/*
 * What the per-torrent stream session (org.tordelor.torrent.libtorrent.TorrentSession) offers as a
 * stream: its speed report and index estimate for the status lines, the active flag and rate
 * samples it is fed, and ensureRange, which waits until a piece range of the file is present.
 */
package session

import app.cache3.PieceRange
import policy.IndexEstimate
import stats.SpeedReport

interface TorrentStream {
    fun onActiveChanged(active: Boolean)

    fun speedReport(): SpeedReport?

    suspend fun ensureRange(range: PieceRange): Boolean

    fun estimateIndex(): IndexEstimate

    fun onRateSample(sample: RateSample)
}
