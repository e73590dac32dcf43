package org.tordelor.torrent.libtorrent

import org.libtorrent4j.Sha1Hash
import app.torrent.identity.TorrentIdentity

/**
 * Work item for the torrent [infoHash], paired with its [identity] and [work].
 */
class WorkAssignment(
    val infoHash: Sha1Hash,
    val identity: TorrentIdentity,
    val work: SessionContext,
)
