/*
 * Download progress of a TorrentSession's file as a flow: each emission is the time of the latest
 * progress. awaitBytes suspends on it until enough bytes are available.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import pieces.PieceWindow

class ProgressClock(
    val window: PieceWindow,
    startedAt: Long,
    private val state: MutableStateFlow<Long> = MutableStateFlow(startedAt),
) : Flow<Long> by state {
    fun tick(now: Long) {
        state.value = now
    }
}
