/*
 * What the session keeps about a torrent added from a .torrent file, by info hash: the parsed
 * metadata and the identity it was added under, so a later open of the same hash need not wait
 * for the swarm's metadata.
 */
package org.tordelor.torrent.libtorrent

import app.torrent.identity.TorrentIdentity
import metadata.TorrentMetadata

data class MetadataEntry(
    val metadata: TorrentMetadata,
    val identity: TorrentIdentity,
)
