/*
 * Whether the engine's DHT is ready for an announce; handed to the DHT announcer.
 */
package org.tordelor.torrent.libtorrent

class DhtReadiness(
    val engine: TorrentEngine,
)
