/*
 * Pairs an info hash and identity as a TorrentHandleSource whose session starts null and whose
 * name is recomputed on each read.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import app.background.InfoHash
import app.ui.ContentUtils

internal class TorrentEntry(
    override val infoHash: InfoHash,
    override val identity: TorrentIdentity,
) : TorrentHandleSource {
    override var session: TorrentState2? = null
    override val name: String get() = ContentUtils.describe(this)
}
