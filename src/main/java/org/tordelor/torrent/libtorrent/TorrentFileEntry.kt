/*
 * A value type for one torrent file. Equality, hash and text are all built from path and size, so
 * entries behave correctly as map keys and set members.
 */
package org.tordelor.torrent.libtorrent

class TorrentFileEntry(
    val path: String,
    val sizeBytes: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TorrentFileEntry) return false

        return path == other.path &&
                sizeBytes == other.sizeBytes
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        // The 31 multiplier mixes the size into the path hash, so entries differing only in size
        // usually hash apart.
        result = 31 * result + sizeBytes.hashCode()
        return result
    }

    override fun toString(): String {
        return "TorrentFileEntry(" +
                "path=$path, " +
                "sizeBytes=$sizeBytes)"
    }
}
