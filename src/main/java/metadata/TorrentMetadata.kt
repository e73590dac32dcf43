/*
 * The metadata of a torrent read from a .torrent file: the file's bytes as they were given and the
 * torrent info decoded from them. The add task keeps it in the session's metadata cache, so a later
 * open of the same info hash has the info at hand.
 */
package metadata

import org.libtorrent4j.TorrentInfo

class TorrentMetadata(
    val bytes: ByteArray,
    val info: TorrentInfo,
) {
    companion object {
        /** Decodes the bencoded .torrent bytes; the bytes are copied, so later changes to the array do not reach the cache. */
        fun fromBytes(bytes: ByteArray): TorrentMetadata {
            val copy = bytes.copyOf()
            return TorrentMetadata(copy, TorrentInfo.bdecode(copy))
        }
    }
}
