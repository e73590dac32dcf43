/*
 * The retry backoff of a stream session, set up from the engine config; each TorrentSession
 * builds one when it opens.
 */
package policy

import app.torrent2.TorrentEngineConfig

class Backoff(val config: TorrentEngineConfig)
