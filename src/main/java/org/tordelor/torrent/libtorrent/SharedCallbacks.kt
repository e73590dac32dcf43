/*
 * The one-line reports of a stream session's helpers (MemoryPolicy is given SharedCallbacks(13)):
 * each report goes to the platform log under the session's tag. The kind is the merged callback's
 * case number at its call site.
 */
package org.tordelor.torrent.libtorrent

import nb.LogLevel
import org.tordelor.common.platform.Platform

class SharedCallbacks(val kind: Int) : (String) -> Unit {
    override fun invoke(message: String) {
        Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
    }
}
