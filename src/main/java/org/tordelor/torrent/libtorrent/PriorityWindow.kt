/*
 * The piece window whose priorities a TorrentSession raises; urgent is set for Playback and
 * Preparation sessions only.
 */
package org.tordelor.torrent.libtorrent

import pieces.PieceWindow

class PriorityWindow(val window: PieceWindow) {
    @Volatile var urgent: Boolean = false
}
