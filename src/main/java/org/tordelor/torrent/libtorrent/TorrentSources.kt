/*
 * The kinds of source AddTorrentTask adds a torrent from: a magnet link, a .torrent file already
 * parsed into add parameters, or a source that is not resolved to either yet. Each carries the
 * cache record (TorrentState2) the add registers the handle in; activeEntry gives it while the
 * record is not being closed.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.Sha1Hash

/** A magnet link; its metadata comes from the swarm after the add. */
internal class MagnetSource(
    val entry: TorrentState2?,
    val magnetUri: String,
) : TorrentSource {
    override val spec: TorrentSpec get() = TorrentSpec.of(AddTorrentParams.parseMagnetUri(magnetUri))
}

/** A .torrent file: its parsed add parameters, its info hash and the file's bytes. */
internal class TorrentFileSource(
    val entry: TorrentState2?,
    val params: AddTorrentParams,
    val hash: Sha1Hash,
    val torrentBytes: ByteArray,
) : TorrentSource {
    override val spec: TorrentSpec get() = TorrentSpec.of(hash.toHex(), params.torrentInfo)
}

/** Neither a magnet link nor a .torrent file yet; adding it fails. */
internal class UnresolvedSource(
    val entry: TorrentState2?,
) : TorrentSource {
    // Only the record's info hash is known; without a record the hash is empty.
    override val spec: TorrentSpec get() = TorrentSpec.of(entry?.infoHash.orEmpty(), null)
}

/** The cache record of an add source, null when it has none or the record is closing. */
internal fun TorrentSource.activeEntry(): TorrentState2? {
    val entry = when (this) {
        is MagnetSource -> entry
        is TorrentFileSource -> entry
        is UnresolvedSource -> entry
        else -> null
    }
    return entry?.takeUnless { it.closing }
}
