/*
 * Pairs a listener with a nullable torrent handle that can be set or replaced after construction.
 */
package org.tordelor.torrent.libtorrent

import app.background.TorrentHandle

class SinkHandle(
    val sink: TorrentListener,
    var handle: TorrentHandle?,
)
