/*
 * The kinds of source AddTorrentTask adds a torrent from: a magnet link, a .torrent file already
 * parsed into add parameters, or a source that is not resolved to either yet. The first two carry
 * the cache record (TorrentState2) the add registers the handle in; activeEntry gives it while the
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
    override fun activeEntry(): TorrentState2? = entry?.takeUnless { it.closing }
}

/** A .torrent file: its parsed add parameters, its info hash and the file's bytes. */
internal class TorrentFileSource(
    val entry: TorrentState2?,
    val params: AddTorrentParams,
    val hash: Sha1Hash,
    val torrentBytes: ByteArray,
) : TorrentSource {
    override fun activeEntry(): TorrentState2? = entry?.takeUnless { it.closing }
}

/** Neither a magnet link nor a .torrent file yet; adding it fails. */
internal class UnresolvedSource(
    val entry: TorrentState2?,
) : TorrentSource {
    override fun activeEntry(): TorrentState2? = entry?.takeUnless { it.closing }
}
