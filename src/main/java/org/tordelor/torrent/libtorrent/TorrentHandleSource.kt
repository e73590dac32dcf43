/*
 * Where the engine gets a torrent to open from, before it has a handle: the info hash and the
 * identity (v1/v2 hashes) it will be known by, a readable name for the logs, and the engine's
 * per-torrent state once it has been opened (session, null until then). TorrentEntry is the
 * plain form (hash and identity only); PeerRequestHolder carries a magnet link, SignedPeerRequest
 * the bytes of a .torrent from a signed ticket. TorrentEngine.resolveHandle hands one out and
 * runPreparation, the add task and OpenTorrentCoroutine read it.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import org.libtorrent4j.Sha1Hash

internal interface TorrentHandleSource {
    val infoHash: Sha1Hash
    val identity: TorrentIdentity
    var session: TorrentState2?
    val name: String
}
