/*
 * The process-wide slot for a swarm listener. TorrentSession's status tick checks it outside
 * Download mode when the session has a swarm tracker; nothing in this build registers one.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicReference

object SwarmListeners {
    val registered: AtomicReference<Any?> = AtomicReference(null)
}
