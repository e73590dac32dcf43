/*
 * The data side of confirming a torrent's removal (ResumeTorrentCoroutine): after the close the
 * torrent's folder must be gone, or left empty. REMOVAL_WAIT_MS bounds the wait for libtorrent's
 * own removal (TorrentSession.awaitRemovalAlert).
 */
package org.tordelor.torrent.libtorrent

import java.io.File

internal const val REMOVAL_WAIT_MS = 5_000L

class DataRemovalCheck(val dir: File) {
    fun verifyRemoved(): Boolean = !dir.exists() || dir.listFiles().isNullOrEmpty()
}
