/*
 * Pairs an info hash and identity as a TorrentHandleSource whose session starts null and whose
 * name is recomputed on each read.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import org.libtorrent4j.Sha1Hash
import app.ui.ContentUtils
import kotlinx.coroutines.sync.Mutex

internal class TorrentEntry(
    override val infoHash: Sha1Hash,
    override val identity: TorrentIdentity,
) : TorrentHandleSource {
    override var session: TorrentState2? = null
    override val name: String get() = ContentUtils.describe(this)

    /** Held while the engine works on this entry (sessionLaunchCoroutine), so one job runs at a time. */
    val mutex = Mutex()
}
