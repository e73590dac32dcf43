/*
 * Pairs an info hash and identity as a TorrentHandleSource whose session starts null and whose
 * name is recomputed on each read.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import org.libtorrent4j.Sha1Hash
import app.ui.ContentUtils

internal class TorrentEntry(
    override val infoHash: Sha1Hash,
    override val identity: TorrentIdentity,
) : TorrentHandleSource {
    override var session: TorrentState2? = null
    override val name: String get() = ContentUtils.describe(this)
}
