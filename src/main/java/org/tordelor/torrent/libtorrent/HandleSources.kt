/*
 * Where the engine gets a torrent to open from (TorrentEngine.resolveHandle): the stream request's
 * source made into a TorrentHandleSource. A magnet link becomes a PeerRequestHolder with the
 * identity the link names; a .torrent file is fetched from its address (RetryingDownloader, the
 * same bounded retries the session uses for metadata) and becomes a SignedPeerRequest that
 * carries the bytes and add parameters built from them, so the open need not wait for the swarm's
 * metadata.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import app.torrent.identity.torrentIdentityOf
import app.torrent2.Magnet
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest
import nb.LogLevel
import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.TorrentInfo
import org.tordelor.common.platform.Platform

/** The handle source of [request]'s torrent; the hash the handle is keyed by is its v1 hash. */
internal suspend fun TorrentEngine.createHandle(request: TorrentStreamRequest): TorrentHandleSource =
    when (val source = request.source) {
        is Magnet -> {
            val identity = torrentIdentityOf(AddTorrentParams.parseMagnetUri(source.uri).infoHashes)
            PeerRequestHolder(source.uri, handleKey(identity, request), identity)
        }
        is TorrentFile -> {
            val bytes = RetryingDownloader(dispatcher) { message ->
                Platform.current().log(LogLevel.Warn, "TorrentEngine", message.toString(), null)
            }.download(source.url, 1)
            val info = TorrentInfo(bytes)
            val identity = torrentIdentityOf(info.infoHashes())
            val params = AddTorrentParams().apply { torrentInfo = info }
            SignedPeerRequest(params, handleKey(identity, request), bytes, identity)
        }
    }

// The v1 hash, else the v2 hash cut to the 40 digits of a handle key, else the request's own hash.
private fun handleKey(identity: TorrentIdentity, request: TorrentStreamRequest): Sha1Hash =
    Sha1Hash.parseHex(identity.infoHashV1 ?: identity.infoHashV2?.take(40) ?: request.infoHash)
