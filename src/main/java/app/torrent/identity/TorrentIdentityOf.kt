/*
 * Reads a torrent's identity from libtorrent's info hashes: the v1 SHA-1 and the v2 SHA-256 as
 * lowercase hex, each null when the torrent has no hash of that version. LibTorrentSession keys
 * its listener slots and counters by these strings.
 */
package app.torrent.identity

import org.libtorrent4j.InfoHash

fun torrentIdentityOf(hashes: InfoHash): TorrentIdentity {
    val native = hashes.swig()
    return TorrentIdentity(
        if (native.has_v1()) native.getV1().to_hex() else null,
        if (native.has_v2()) native.getV2().to_hex() else null,
    )
}
