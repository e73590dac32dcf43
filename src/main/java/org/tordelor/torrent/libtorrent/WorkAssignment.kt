package org.tordelor.torrent.libtorrent

import app.background.InfoHash
import app.torrent.identity.TorrentIdentity

/**
 * Work item for the torrent [infoHash], paired with its [identity] and [work].
 */
class WorkAssignment(
    val infoHash: InfoHash,
    val identity: TorrentIdentity,
    val work: SessionContext,
)
