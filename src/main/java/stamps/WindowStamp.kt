/*
 * What SessionAccessor.takeSnapshot remembers about the read window it snapshotted: the session,
 * its generation and the read state's version at that moment, and the snapshot itself. setBand
 * keeps a band on the read window only while both numbers still match the session.
 */
package stamps

import org.tordelor.torrent.libtorrent.ReadSnapshot
import org.tordelor.torrent.libtorrent.TorrentSession

class WindowStamp {
    lateinit var session: TorrentSession
    var generation: Long = 0L
    var version: Long = 0L
    lateinit var window: ReadSnapshot
}
