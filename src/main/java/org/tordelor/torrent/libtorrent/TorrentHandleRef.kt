package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

/**
 * A torrent handle paired with its flag state.
 */
class TorrentHandleRef(
    val handle: TorrentHandle,
    val state: FlagPair,
)
