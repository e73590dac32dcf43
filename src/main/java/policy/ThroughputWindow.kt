/*
 * A throughput window of a stream session over the engine config; the session keeps one
 * (kind 1) and builds its buffer estimator over another (kind 0).
 */
package policy

import app.torrent2.TorrentEngineConfig

class ThroughputWindow(val config: TorrentEngineConfig, val kind: Int)
