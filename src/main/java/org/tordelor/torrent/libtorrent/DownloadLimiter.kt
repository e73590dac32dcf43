/*
 * Chooses a download rate for one torrent handle and pushes it to libtorrent. It remembers the
 * last value, so calls with no change skip both the native call and the log line. setPeerCount is
 * the synchronized entry that refreshes the limit when the peer count changes.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.torrent_handle
import nb.LogLevel
import org.tordelor.common.platform.Platform

internal class DownloadLimiter(
    private val torrentHolder: TorrentHandleHolder,
    private val limitSupplier: TorrentActionSwitch,
) {
    var scaled: Boolean = false
    var forceScaled: Boolean = false
    var stopped: Boolean = false
    @set:JvmName("putPeerCount") var peerCount: Int = 0

    var appliedLimit: Int? = null

    // Применяет лимит к хэндлу только при его изменении.
    fun applyLimit() {
        // forceScaled wins over stopped, which wins over scaled; both scaled modes give 560 per
        // peer with a 1024 floor, so 3 peers give 1680 and 1 peer gives 1024.
        val target = when {
            forceScaled -> Math.max(1024, peerCount * 560)
            stopped -> 0
            scaled -> Math.max(1024, peerCount * 560)
            else -> (limitSupplier.invoke() as Number).toInt()
        }
        val applied = appliedLimit
        if (applied == null || target != applied) {
            val h = torrentHolder.handle
            if (h.isValid()) {
                (h.swig() as torrent_handle).set_download_limit(target)
                val msg = "Download limit: $target B/s"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
            }
            // Recorded even when the handle is invalid, so the same target is not retried until it
            // changes.
            appliedLimit = target
        }
    }

    /**
     * True only when a nonzero limit was applied; null and 0 both count as unlimited.
     */
    internal val isLimited: Boolean @Synchronized get() = appliedLimit?.takeIf { it != 0 } != null

    @Synchronized
    fun setPeerCount(n: Int) {
        peerCount = n
        applyLimit()
    }

    companion object
}
