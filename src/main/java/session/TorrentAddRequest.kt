/*
 * One add of a torrent to the native session, as AppHelpers.addTorrent runs it: the add
 * parameters, the session to add to, the proof of pieces already on disk (a TorrentAdder that
 * writes into the parameters), a step run just before the add and one run with the new handle.
 * addTorrent sets handle once the session has accepted the torrent; the add tasks read it back.
 */
package session

import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import org.tordelor.torrent.libtorrent.TorrentAdder

class TorrentAddRequest(
    val params: AddTorrentParams,
    val session: SessionManager,
    val status: TorrentAdder,
    val beforeAdd: () -> Any?,
    val onAdded: (TorrentHandle) -> Any?,
) {
    /** The handle of the added torrent; null until the add succeeded. */
    @Volatile
    var handle: TorrentHandle? = null
}
