/*
 * Pairs a listener with a nullable torrent handle that can be set or replaced after construction.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

class SinkHandle(
    val sink: TorrentListener,
    var handle: TorrentHandle?,
)
