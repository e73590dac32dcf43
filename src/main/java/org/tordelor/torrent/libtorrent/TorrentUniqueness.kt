/*
 * The uniqueness check TicketCache runs before it hands out or validates a record: a hybrid
 * torrent's v1 hash and its v2 hash cut to 40 digits must not lead to two different live handles
 * in the session.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.SessionManager

/** Throws when the two hashes of [identity] name two different valid handles in [manager]. */
internal fun ensureUniqueTorrent(identity: TorrentIdentity, manager: SessionManager) {
    val v1 = identity.infoHashV1 ?: return
    val v2 = identity.infoHashV2?.take(40) ?: return
    if (v1 == v2) return
    val byV1 = manager.find(Sha1Hash.parseHex(v1))?.takeIf { it.isValid() } ?: return
    val byV2 = manager.find(Sha1Hash.parseHex(v2))?.takeIf { it.isValid() } ?: return
    if (byV1 != byV2) throw TorrentPlacementUnconfirmedException()
}
